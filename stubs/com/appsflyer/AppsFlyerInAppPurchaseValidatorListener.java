// Stand-in for the AppsFlyer SDK's purchase validator listener: a type AppsFlyerLibWrapper names, no
// members.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
}
