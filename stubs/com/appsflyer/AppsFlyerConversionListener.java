// Stand-in for the AppsFlyer SDK's conversion listener: a type AppsFlyerLibWrapper names, no members.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
