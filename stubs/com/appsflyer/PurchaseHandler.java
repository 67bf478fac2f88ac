// Stand-in for the AppsFlyer SDK's PurchaseHandler: only the nested callback type AppsFlyerLibWrapper
// names.
package com.appsflyer;

public class PurchaseHandler {
    public interface PurchaseValidationCallback {}
}
