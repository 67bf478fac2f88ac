/*
 * Routes AdsManager to a single VivoPlatformProvider created when the class loads: static init
 * passes the app id, key and extra strings to it, and get hands it back whatever AdPlatform is
 * asked for. The abstract methods are the operations that instance implements, grouped by ad kind
 * (reward, video, interstitial, interaction, banner, feed, native view, splash). They are keyed by
 * placement id and often by ad type as well.
 */
package com.ss.lib_ads.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.layout.SizeMode;
import ads.manager.AdInteractionListener;
import ads.manager.AdListener;
import ads.manager.AdNativeListener;
import ads.manager.AdPlatform;
import ads.manager.AdRevenueListener;
import ads.manager.AdStatusListener;

import com.ss.lib_ads.api.VivoPlatformProvider;

import java.util.List;

/**
 * One ad platform as AdsManager drives it. VIVO is the only platform.
 */
public abstract class AdPlatformProvider {
    /**
     * Shared by every caller of init and get; since get returns it as an AdPlatformProvider,
     * VivoPlatformProvider must extend this class.
     */
    private static final VivoPlatformProvider vivo = new VivoPlatformProvider();

    /**
     * The platform argument is never read, so each call, for any platform, goes to vivo.init.
     */
    public static void init(AdPlatform platform, Application application, String appId, String appKey,
                            String extraData, String extraInfo, boolean autoShow) {
        vivo.init(application, appId, appKey, extraData, extraInfo, autoShow);
    }

    /**
     * Returns the same instance for every value, null included, so this never returns null.
     */
    public static AdPlatformProvider get(AdPlatform platform) {
        return vivo;
    }

    public abstract boolean isPlatformLoaded();

    public abstract boolean isTestMode();

    public abstract boolean isRewardSupported();

    /**
     * Readiness is asked here by ad type, while isAdAvailable and isVideoAvailable take a
     * placement id.
     */
    public abstract boolean isAdReady(String adType);

    public abstract boolean isAdAvailable(String placementId);

    public abstract boolean isVideoAvailable(String placementId);

    public abstract void setAdEnabled(String placementId, boolean enabled);

    public abstract void setPlacementConfig(String placementId, String adType);

    public abstract void setAppKey(String appId, String key);

    public abstract void setAppSecret(String appId, String secret);

    public abstract void loadRewardAd(Context context, String placementId, List<String> extra);

    /**
     * Unlike loadRewardAd, this also takes the ad type, a status listener and description and
     * filter strings, and it returns a boolean.
     */
    public abstract boolean showRewardAd(String adType, String placementId, Context context, AdStatusListener listener,
                                         String desc, String filterTerm, List<String> extra);

    public abstract void loadVideoAd(Context context, String placementId, List<String> extra);

    public abstract void showVideoAd(String adType, String placementId, Activity activity, int width, int height,
                                     AdInteractionListener listener, boolean preload, List<String> extra);

    public abstract boolean showInterstitialIfReady(String adType, String placementId, Activity activity, int width,
                                                    int height, AdInteractionListener listener, boolean video);

    public abstract void showInteractionAd(Activity activity, String adType, String placementId, AdNativeListener listener);

    public abstract void showBannerAd(Context context, String placementId, int width, int height, float density);

    public abstract void showBannerAdAt(Context context, String placementId, int position);

    public abstract void resizeBannerAd(Context context, String placementId, int width, int height);

    public abstract void closeBannerAd(Context context, String placementId);

    public abstract void destroyBannerAd(Context context, String placementId);

    /**
     * Both view factories return the View to the caller, which decides where it goes beyond the
     * container passed in.
     */
    public abstract View createBannerView(String adType, String placementId, Activity activity, ViewGroup container,
                                          int width, int height, float density, AdListener listener);

    public abstract void showFeedAd(Context context, String placementId, int width, int height, float density);

    public abstract View createAdView(String adType, Activity activity, SizeMode mode, String placementId,
                                      ViewGroup container, int layoutId, int type, boolean isAutoRender,
                                      AdRevenueListener listener);

    public abstract void showSplashAd(Context context, String adType, String placementId, String channelName,
                                      boolean fetchNow, int timeout, String title, String description,
                                      String iconUrl, String extra);

    /**
     * Takes the same parameter list as showSplashAd, so a caller can switch between the two
     * without changing its arguments.
     */
    public abstract void showPreSplashAd(Context context, String adType, String placementId, String channelName,
                                         boolean fetchNow, int timeout, String title, String description,
                                         String iconUrl, String extra);
}
