// Stand-in for the AppsFlyer SDK's ad revenue data: a type AppsFlyerLibWrapper names, no members.
package com.appsflyer;

public class AFAdRevenueData {
}
