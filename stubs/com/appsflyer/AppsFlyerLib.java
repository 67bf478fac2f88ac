// Stand-in for the AppsFlyer SDK's AppsFlyerLib: only the methods AppsFlyerLibWrapper overrides,
// declared abstract (the served AppsFlyer versions lack types the wrapper names).
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;

import java.net.URI;
import java.util.Map;

/**
 * The SDK's AppsFlyerLib is reached through its static getInstance(). This stub declares no way to
 * get an instance, so an object exists only as a subclass that implements every method listed
 * here.
 */
public abstract class AppsFlyerLib {

    public abstract void enableFacebookDeferredApplinks(boolean enable);
    public abstract void setOneLinkCustomDomain(String... domains);
    public abstract void setSharingFilterForPartners(String... partners);
    public abstract void setSharingFilterForAllPartners();
    public abstract void setSharingFilter(String... partners);
    public abstract void setUserEmails(AppsFlyerProperties.EmailsCryptType emailsCryptType, String... emails);
    public abstract void setUserEmails(String... emails);
    public abstract void setPhoneNumber(String phoneNumber);
    public abstract String getAttributionId(Context context);
    public abstract String getAppsFlyerUID(Context context);
    public abstract void setCustomerUserId(String customerUserId);
    public abstract AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context);
    public abstract void registerConversionListener(Context context, AppsFlyerConversionListener conversionListener);
    public abstract void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener);
    public abstract void unregisterConversionListener();
    public abstract void sendPushNotificationData(Activity activity);
    public abstract void setPreinstallAttribution(String mediaSource, String campaign, String referrer);
    public abstract void setCurrencyCode(String currencyCode);
    public abstract void setHost(String hostPrefix, String hostName);
    public abstract String getHostPrefix();
    public abstract String getHostName();
    public abstract void setImeiData(String imei);
    public abstract void setOaidData(String oaid);
    public abstract void setAndroidIdData(String aid);
    public abstract void waitForCustomerUserId(boolean isWaitForCustomerUserId);
    public abstract String getOutOfStore(Context context);
    public abstract String getSdkVersion();
    public abstract void start(Context context, String devKey);
    public abstract void start(Context context, String devKey, AppsFlyerRequestListener listener);
    public abstract void start(Context context);
    public abstract void enableTCFDataCollection(boolean shouldEnable);
    public abstract void setExtension(String ext);
    public abstract void subscribeForDeepLink(DeepLinkListener listener);
    public abstract void subscribeForDeepLink(DeepLinkListener listener, long timeout);
    public abstract void performOnDeepLinking(Intent intent, Context context);
    public abstract void performOnAppAttribution(Context context, URI conversionData);
    public abstract void setResolveDeepLinkURLs(String... URLs);
    public abstract void addPushNotificationDeepLinkPath(String... path);
    public abstract void setOutOfStore(String value);
    public abstract void setCollectAndroidID(boolean isCollect);
    public abstract void setCollectIMEI(boolean isCollect);
    public abstract void setCollectOaid(boolean isCollect);
    public abstract void setConsentData(AppsFlyerConsent consent);
    public abstract void setAdditionalData(Map<String, Object> data);
    public abstract void validateAndLogInAppPurchase(Context context, String pub_key, String signature, String purchaseData, String price, String currency, Map<String, String> extraProductData);
    public abstract void sendInAppPurchaseData(Context context, Map<String, Object> data, PurchaseHandler.PurchaseValidationCallback callback);
    public abstract void setPartnerData(String partnerId, Map<String, Object> partnerConf);
    public abstract void setLogLevel(AFLogger.LogLevel logLevel);
    public abstract void sendPurchaseData(Context context, Map<String, Object> data, PurchaseHandler.PurchaseValidationCallback callback);
    public abstract void setDebugLog(boolean shouldEnable);
    public abstract void setIsUpdate(boolean isUpdate);
    public abstract void setAppId(String appId);
    public abstract void setAppInviteOneLink(String oneLinkId);
    public abstract void logSession(Context context);
    public abstract void updateServerUninstallToken(Context context, String token);
    public abstract void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener);
    public abstract void logEvent(Context context, String eventName, Map<String, Object> eventValues);
    public abstract void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> eventValues);
    public abstract void setMinTimeBetweenSessions(int seconds);
    public abstract void setDisableNetworkData(boolean isDisabled);
    public abstract void logLocation(Context context, double longitude, double latitude);
    public abstract boolean isPreInstalledApp(Context context);
    public abstract void setDisableAdvertisingIdentifiers(boolean isDisabled);
    public abstract void anonymizeUser(boolean anonymize);
    public abstract boolean isStopped();
    public abstract void onPause(Context context);
    public abstract void setCustomerIdAndLogSession(String customerId, Context context);
    public abstract void stop(boolean stop, Context context);
    public abstract void appendParametersToDeepLinkingURL(String baseDeeplink, Map<String, String> customParams);
}
