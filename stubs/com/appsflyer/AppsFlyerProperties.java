// Stand-in for the AppsFlyer SDK's AppsFlyerProperties: only the nested type AppsFlyerLibWrapper names.
package com.appsflyer;

public class AppsFlyerProperties {
    public enum EmailsCryptType {}
}
