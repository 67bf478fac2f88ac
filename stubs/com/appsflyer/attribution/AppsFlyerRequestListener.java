// Stand-in for the AppsFlyer SDK's request listener: a type AppsFlyerLibWrapper names, no members.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
}
