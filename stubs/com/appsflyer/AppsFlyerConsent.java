// Stand-in for the AppsFlyer SDK's consent data: a type AppsFlyerLibWrapper names, no members.
package com.appsflyer;

public class AppsFlyerConsent {
}
