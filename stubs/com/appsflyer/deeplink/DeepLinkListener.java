// Stand-in for the AppsFlyer SDK's deep link listener: a type AppsFlyerLibWrapper names, no members.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
}
