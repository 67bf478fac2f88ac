/*
 * Subclasses AppsFlyerLib so that every overridden method does nothing. Setters and actions store
 * and send nothing, getters return null or false, and init returns this same instance. Code
 * written against AppsFlyerLib therefore keeps compiling and running, while these calls collect
 * and report nothing. getInstance hands out one shared instance of this subclass.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;

import java.net.URI;
import java.util.Map;

public class AppsFlyerLibWrapper extends com.appsflyer.AppsFlyerLib{

    public static volatile AppsFlyerLibWrapper ins;

    /**
     * Double-checked locking on the volatile field creates the instance only once. Static methods
     * are hidden, not overridden, so only calls written against AppsFlyerLibWrapper reach this
     * method.
     */
    public static AppsFlyerLib getInstance(){
         if(ins==null){
             synchronized (AppsFlyerLibWrapper.class){
                 if(ins==null){
                     ins = new AppsFlyerLibWrapper();
                 }
             }
         }
         return ins;
    }

    @Override
    public void enableFacebookDeferredApplinks(boolean enable) {

    }

    @Override
    public void setOneLinkCustomDomain(String... domains) {

    }

    @Override
    public void setSharingFilterForPartners(String... partners) {

    }

    @Override
    public void setSharingFilterForAllPartners() {

    }

    @Override
    public void setSharingFilter(String... partners) {

    }

    @Override
    public void setUserEmails(AppsFlyerProperties.EmailsCryptType emailsCryptType, String... emails) {

    }

    @Override
    public void setUserEmails(String... emails) {

    }

    @Override
    public void setPhoneNumber(String phoneNumber) {

    }

    @Override
    public String getAttributionId(Context context) {
        // Callers get null instead of an id, so any code that uses the returned value must handle
        // null.
        return null;
    }

    @Override
    public String getAppsFlyerUID(Context context) {
        return null;
    }

    @Override
    public void setCustomerUserId(String customerUserId) {

    }

    /**
     * Returns this instance, so a call chained on the result, such as init(...).start(...), does
     * nothing too.
     */
    @Override
    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        return this;
    }

    /**
     * The listener is dropped, just as init drops its own listener, so no conversion data ever
     * arrives.
     */
    @Override
    public void registerConversionListener(Context context, AppsFlyerConversionListener conversionListener) {

    }

    @Override
    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {

    }

    @Override
    public void unregisterConversionListener() {

    }

    @Override
    public void sendPushNotificationData(Activity activity) {

    }

    @Override
    public void setPreinstallAttribution(String mediaSource, String campaign, String referrer) {

    }

    @Override
    public void setCurrencyCode(String currencyCode) {

    }

    @Override
    public void setHost(String hostPrefix, String hostName) {

    }

    /**
     * setHost keeps nothing, so this method and getHostName return null even right after a host
     * was set.
     */
    @Override
    public String getHostPrefix() {
        return null;
    }

    @Override
    public String getHostName() {
        return null;
    }

    @Override
    public void setImeiData(String imei) {

    }

    @Override
    public void setOaidData(String oaid) {

    }

    @Override
    public void setAndroidIdData(String aid) {

    }

    /**
     * setCustomerUserId stores nothing, so waiting for a customer user id and
     * setCustomerIdAndLogSession have no effect either.
     */
    @Override
    public void waitForCustomerUserId(boolean isWaitForCustomerUserId) {

    }

    @Override
    public String getOutOfStore(Context context) {
        return null;
    }

    @Override
    public String getSdkVersion() {
        // Callers that print or compare the SDK version must expect null.
        return null;
    }

    @Override
    public void start(Context context, String devKey) {

    }

    /**
     * None of the start overloads starts anything, and the listener passed here is never called,
     * so its caller never hears success or failure.
     */
    @Override
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {

    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void enableTCFDataCollection(boolean shouldEnable) {

    }

    @Override
    public void setExtension(String ext) {

    }

    /**
     * Deep-link listeners are never invoked, with or without a timeout, and performOnDeepLinking
     * ignores its intent.
     */
    @Override
    public void subscribeForDeepLink(DeepLinkListener listener) {

    }

    @Override
    public void subscribeForDeepLink(DeepLinkListener listener, long timeout) {

    }

    @Override
    public void performOnDeepLinking(Intent intent, Context context) {

    }

    @Override
    public void performOnAppAttribution(Context context, URI conversionData) {

    }

    @Override
    public void setResolveDeepLinkURLs(String... URLs) {

    }

    @Override
    public void addPushNotificationDeepLinkPath(String... path) {

    }

    @Override
    public void setOutOfStore(String value) {

    }

    @Override
    public void setCollectAndroidID(boolean isCollect) {

    }

    @Override
    public void setCollectIMEI(boolean isCollect) {

    }

    @Override
    public void setCollectOaid(boolean isCollect) {

    }

    @Override
    public void setConsentData(AppsFlyerConsent consent) {

    }

    /**
     * The maps passed to setAdditionalData and setPartnerData are never read or kept.
     */
    @Override
    public void setAdditionalData(Map<String, Object> data) {

    }

    /**
     * Purchase validation and purchase-data calls never run their callbacks.
     */
    @Override
    public void validateAndLogInAppPurchase(Context context, String pub_key, String signature, String purchaseData, String price, String currency, Map<String, String> extraProductData) {

    }

    @Override
    public void sendInAppPurchaseData(Context context, Map<String, Object> data, PurchaseHandler.PurchaseValidationCallback callback) {

    }

    @Override
    public void setPartnerData(String partnerId, Map<String, Object> partnerConf) {

    }

    @Override
    public void setLogLevel(AFLogger.LogLevel logLevel) {

    }

    @Override
    public void sendPurchaseData(Context context, Map<String, Object> data, PurchaseHandler.PurchaseValidationCallback callback) {

    }

    @Override
    public void setDebugLog(boolean shouldEnable) {

    }

    @Override
    public void setIsUpdate(boolean isUpdate) {

    }

    @Override
    public void setAppId(String appId) {

    }

    @Override
    public void setAppInviteOneLink(String oneLinkId) {

    }

    @Override
    public void logSession(Context context) {

    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {

    }

    /**
     * Events are not logged, and the variant with a listener never reports a result.
     */
    @Override
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {

    }

    @Override
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {

    }

    @Override
    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> eventValues) {

    }

    @Override
    public void setMinTimeBetweenSessions(int seconds) {

    }

    @Override
    public void setDisableNetworkData(boolean isDisabled) {

    }

    @Override
    public void logLocation(Context context, double longitude, double latitude) {

    }

    @Override
    public boolean isPreInstalledApp(Context context) {
        // Fixed at false however the app was installed.
        return false;
    }

    @Override
    public void setDisableAdvertisingIdentifiers(boolean isDisabled) {

    }

    @Override
    public void anonymizeUser(boolean anonymize) {

    }

    @Override
    public boolean isStopped() {
        // Stays false even after stop, because stop keeps no state; callers that check it will
        // treat tracking as active.
        return false;
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void setCustomerIdAndLogSession(String customerId, Context context) {

    }

    @Override
    public void stop(boolean stop, Context context) {

    }

    @Override
    public void appendParametersToDeepLinkingURL(String baseDeeplink, Map<String, String> customParams) {

    }
}
