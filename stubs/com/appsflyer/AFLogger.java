// Stand-in for the AppsFlyer SDK's AFLogger: only the nested LogLevel type AppsFlyerLibWrapper names.
package com.appsflyer;

public class AFLogger {
    public enum LogLevel {}
}
