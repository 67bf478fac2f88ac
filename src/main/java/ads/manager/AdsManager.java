/*
 * Routes ad requests from the app to the provider of the current platform. init obtains placement
 * configuration from a JSON string or a loader, registers a screen-state receiver, then
 * initialises the provider with the matching platform's credentials. Most public methods map a
 * logical ad type to a placement through findPlacement and hand its id and extra to
 * AdPlatformProvider, doing nothing, or returning null, false or an empty id, when no placement
 * matches. Shared state includes the platform, the cached configs, options read only during
 * platform setup, and splash parameters consumed by the next splash call.
 */
package ads.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ads.layout.SizeMode;

import com.alibaba.fastjson.JSON;
import com.ss.lib_ads.platform.AdPlatformConfig;
import com.ss.lib_ads.platform.AdPlatformConfig.AdPlacement;
import com.ss.lib_ads.platform.AdPlatformProvider;
import com.ss.lib_ads.receiver.LockScreenReceiver;
import com.ss.lib_ads.utils.AdConfigLoader;
import com.ss.lib_ads.utils.AdLog;
import com.ss.lib_ads.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告管理器，提供通用广告管理功能
 */
public final class AdsManager {
    /**
     * Created lazily by getInstance; initWithPlatform returns this same reference.
     */
    private static AdsManager instance;
    private AdManagerListener adListener;
    /**
     * Defaults to VIVO and is reassigned only by initWithPlatform; findPlacement and all provider
     * lookups here are keyed off it.
     */
    private AdPlatform platform = AdPlatform.VIVO; // 用户配置的平台
    /**
     * extraData and extraInfo reach the provider only inside initPlatform, so they must be set
     * before init or initWithPlatform to take effect.
     */
    private String extraData = "";
    private String extraInfo = "";
    /**
     * Holds this default until init overwrites it with the application's package name, which is
     * then compared with the current process name.
     */
    private String packageName = "lib_ads"; //packageName

    /**
     * Becomes true only after init has obtained configs and initPlatform succeeded;
     * initWithPlatform never touches it.
     */
    private boolean initialized = false; // 初始化完成标识
    private LockScreenReceiver lockScreenReceiver;
    /**
     * Read only when initPlatform passes it to the provider, so changing it later is not passed on
     * unless platform setup runs again.
     */
    private boolean autoShow = true;

    private Context context;
    /**
     * Starts empty; init replaces it with the parsed or loaded list, which may be null, hence the
     * null checks in initPlatform and findPlacement.
     */
    private List<AdPlatformConfig> adConfigs = new ArrayList<>(); // 缓存广告配置

    /**
     * adTitle, adDescription, adIconUrl and adExtra are filled by setSplashParams and forwarded to
     * the next splash call; showSplashAd resets them to empty strings, showPreSplashAd does not.
     */
    private String adTitle = "";// 开屏广告参数
    private String adDescription = "";// 开屏广告参数
    private String adIconUrl = "";
    private String adExtra = "";
    /**
     * Wall-clock milliseconds of the last showPreSplashAd call that passed the five-second gate;
     * the initial 0 lets the first call through.
     */
    private long lastSplashTime = 0;


    private AdsManager() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Returns false for a null config list or application, or when the matching entry lacks appId
     * or appKey. Returns true after initialising the provider from the first entry named for the
     * platform, and also when no entry matches, in which case the provider is not initialised at
     * all.
     */
    private Boolean initPlatform(Application application) {
        AdLog.log("InitAdPlatform mCurrentPlatform=" + platform);
        if (adConfigs == null || application == null) { // 检查配置是否为空
            return false;
        }

        // The break stops at the first matching entry, so later entries for the same platform are
        // ignored here.
        for (int i = 0; i < adConfigs.size(); i++) {
            AdPlatformConfig config = adConfigs.get(i);
            if (TextUtils.equals(config.platformName, platform.getPlatformName())) {
                if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appKey)) {
                    return false;
                }
                AdPlatformProvider.init(platform, application, config.appId, config.appKey,
                        extraData, extraInfo, autoShow);
                break;
            }
        }
        return true;
    }

    
    /**
     * Walks configs in list order and returns the first placement with an equal adType inside any
     * config named for the platform, so an earlier config wins over a later one with the same name
     * and type; returns null when nothing matches or configs is null.
     */
    private AdPlacement findPlacement(AdPlatform platform, String adType) {
        if (adConfigs == null) {
            return null;
        }
        for (AdPlatformConfig config : adConfigs) {
            if (TextUtils.equals(config.platformName, platform.getPlatformName())) {
                for (AdPlacement placement : config.placements) {
                    if (TextUtils.equals(placement.adType, adType)) {
                        return placement;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns a two-slot array of platform name and placement id, for example {"vivo",
     * placementId} when a placement exists, and {null, null} when there is no platform or no
     * placement for adType.
     */
    private String[] getPlatformInfo(String adType, @Deprecated List<String> adData) {
        String[] list = {null, null};
        if (platform != null) {
            AdPlacement placement = findPlacement(platform, adType);
            if (placement != null) {
                list[0] = platform.getPlatformName();
                list[1] = placement.placementId;
            }
        }
        return list;
    }


    private boolean isAdTypeSupported(String adType, AdPlatform platform, String adCode) {
        // Switching on a String throws NullPointerException for a null adType, so callers must
        // pass a value. Splash, banner, interaction and video are accepted outright, native and
        // feed go through isSupportedByPlatform, reward depends on the provider, and anything else
        // is rejected.
        switch (adType) {
            case "splash":
            case "banner":
            case "interaction":
            case "video":
                return true;
            case "native":
            case "feed":
                return isSupportedByPlatform(platform, adCode);
            case "reward":
                return AdPlatformProvider.get(platform).isRewardSupported();
            default:
                return false;
        }
    }

    private boolean isSupportedByPlatform(AdPlatform platform, String adCode) {
        return true;

    }

    /**
     * Linear scan of the enum constants by platform name; returns null for an unknown or null
     * name.
     */
    private AdPlatform findPlatform(String platformName) {
        for (int i = 0; i < AdPlatform.values().length; i++) {
            AdPlatform platform = AdPlatform.values()[i];
            if (TextUtils.equals(platform.getPlatformName(), platformName)) {
                return platform;
            }
        }
        return null;
    }


    /**
     * Passes the raw ad type to the provider, unlike most methods here, which first map it to a
     * placement id.
     */
    public boolean isAdReady(String adType) {
        return AdPlatformProvider.get(platform).isAdReady(adType);
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * No-op when adType has no placement for the current platform.
     */
    public void setAdEnabled(String adType, boolean enabled) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).setAdEnabled(placement.placementId, enabled);
        }
    }

    public boolean isAdAvailable(String adType) {
        // When no placement matches, getPlacementId yields an empty string and that empty id is
        // still handed to the provider.
        String adCode = getPlacementId(adType);
        return AdPlatformProvider.get(platform).isAdAvailable(adCode);
    }

    public String getPlacementId(String adType) {
        AdPlacement placement = findPlacement(platform, adType);
        return placement != null ? placement.placementId : "";
    }

    /**
     * Same lookup as getPlacementId("video"), returning an empty string when no video placement
     * exists.
     */
    public String getVideoId() {
        AdPlacement placement = findPlacement(platform, "video");
        return placement != null ? placement.placementId : "";
    }

    public boolean isVideoAvailable() {
        String videoId = getVideoId();
        return AdPlatformProvider.get(platform).isVideoAvailable(videoId);
    }

    public boolean isTestMode() {
        return AdPlatformProvider.get(platform).isTestMode();
    }

    /**
     * 设置额外数据
     */
    public void setExtraData(String data) {
        this.extraData = data;
    }


    /**
     * 设置额外信息
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPlacementConfig(String adType) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).setPlacementConfig(placement.placementId, adType);
        }
    }


    public void setDebugMode(boolean isDebug) {
        AdLog.setDebug(isDebug);
    }

    public void setAppKey(String key) {
        // The first argument is fixed as an empty string; only the key comes from the caller, and
        // setAppSecret follows the same pattern.
        AdPlatformProvider.get(platform).setAppKey("", key);
    }

    public void setAppSecret(String secret) {
        AdPlatformProvider.get(platform).setAppSecret("", secret);
    }


    public AdManagerListener getAdListener() {
        return adListener;
    }

    /**
     * 获取当前平台
     */
    public AdPlatform getPlatform() {
        return platform;
    }


    /**
     * Sends the placement's own adType and id to the provider together with the caller's listener;
     * nothing is shown without a placement.
     */
    public void showInteractionAd(String adType, Activity activity, AdNativeListener listener) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).showInteractionAd(activity, placement.adType, placement.placementId, listener);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }


    /**
     * Returns true only when configs were obtained and initPlatform succeeded. The package name,
     * WebView suffix and receiver registration take effect even when it later returns false. The
     * configs must be assigned before initPlatform runs, because that method reads them.
     */
    public boolean init(Application application, String adConfigJson) {
        ContextHolder.init(application);
        this.packageName = application.getPackageName();
        // From API 28 WebView cannot share one data directory between processes of an app, so each
        // secondary process, whose name differs from the package name, gets its own suffix while
        // the main process keeps the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String currentProcessName = Application.getProcessName();
            if (!packageName.equals(currentProcessName)) {
                WebView.setDataDirectorySuffix(currentProcessName);
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.setPriority(Integer.MAX_VALUE);

        // The receiver is registered before the config is checked, so it stays registered even
        // when init returns false. Only the first call to init registers it.
        if (lockScreenReceiver == null) {
            lockScreenReceiver = new LockScreenReceiver();
            application.registerReceiver(lockScreenReceiver, intentFilter);
        }


        // A non-empty JSON string is parsed directly as a list of AdPlatformConfig; a null or
        // empty one falls back to AdConfigLoader, which receives that same value.
        if (!TextUtils.isEmpty(adConfigJson)) {
            this.adConfigs = JSON.parseArray(adConfigJson, AdPlatformConfig.class);
        } else {
            this.adConfigs = AdConfigLoader.load(application, adConfigJson);
        }

        // The earlier configs are already overwritten at this point, so a failed parse or load
        // leaves the field null and initialized unchanged.
        if (this.adConfigs == null) {
            AdLog.error("AdsManager", "AdsManager 初始化失");
            return false;
        }
        AdLog.debug("AdsManager", JSON.toJSONString(this.adConfigs));
        if (!initPlatform(application)) {
            return false;
        }
        initialized = true;
        return true;
    }


    /**
     * 检查广告平台是否已加载
     *
     * @return 是否已加载
     */
    public boolean isPlatformLoaded() {
        return AdPlatformProvider.get(platform).isPlatformLoaded();
    }


    /**
     * Width, height and density pass through unchanged; without a placement nothing is requested.
     */
    public void showBannerAd(String adType, Context context, int width, int height, float density) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).showBannerAd(context, placement.placementId, width, height, density);
        }
    }

    public void closeBannerAd(String adType, Context context) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).closeBannerAd(context, placement.placementId);
        }
    }

    public void showFeedAd(String adType, Context context, int width, int height, float density) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).showFeedAd(context, placement.placementId, width, height, density);
        }
    }

    /**
     * Asks the provider to load a video ad for the placement, passing the placement's extra;
     * without a placement nothing happens.
     */
    public void showFullScreenAd(String adType, Context context, int width, int height) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).loadVideoAd(context, placement.placementId, placement.extra);
        }
    }

    @Deprecated
    public View createNativeView(String adType, Activity activity, ViewGroup container, int layoutId, int type, boolean isAutoRender, AdRevenueListener listener) {
        // Uses percent sizing, the same call createFeedView makes.
        return createAdView(adType, activity, SizeMode.Percent, container, layoutId, type, isAutoRender, listener);
    }


    public void destroyBannerAd(String adType, Context context) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).destroyBannerAd(context, placement.placementId);
        }
    }

    public void resizeBannerAd(String adType, Context context, int width, int height) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).resizeBannerAd(context, placement.placementId, width, height);
        }
    }

    public void showBannerAdAt(String adType, Context context, int position) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).showBannerAdAt(context, placement.placementId, position);
        }
    }


    /**
     * Whatever adType is given, the matching placement is loaded through loadRewardAd.
     */
    public void preloadAd(String adType, Context context, int width, int height) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).loadRewardAd(context, placement.placementId, placement.extra);
        }
    }

    /**
     * Loads up to three placements independently, video and video_sdk through loadVideoAd and
     * reward through loadRewardAd; a missing one is skipped without affecting the others.
     */
    public void preloadVideoAds(Context context, int width, int height) {
        AdPlacement videoAd = findPlacement(platform, "video");
        if (videoAd != null) {
            AdPlatformProvider.get(platform).loadVideoAd(context, videoAd.placementId, videoAd.extra);
        }
        AdPlacement videoAdSDK = findPlacement(platform, "video_sdk");
        if (videoAdSDK != null) {
            AdPlatformProvider.get(platform).loadVideoAd(context, videoAdSDK.placementId, videoAdSDK.extra);
        }
        AdPlacement rewardAd = findPlacement(platform, "reward");
        if (rewardAd != null) {
            AdPlatformProvider.get(platform).loadRewardAd(context, rewardAd.placementId, rewardAd.extra);
        }
    }


    public void setAdListener(AdManagerListener adListener) {
        this.adListener = adListener;
    }


    @Deprecated
    public AdsManager initWithPlatform(Application application, AdPlatform platform) {
        this.platform = platform;
        if (adConfigs != null && adConfigs.size() > 0) {
            initPlatform(application);
        }
        return instance;
    }


    /**
     * Values apply to the next showSplashAd or showPreSplashAd call.
     */
    public void setSplashParams(String adTitle, String adDescription, String iconUrl, String extra) {
        this.adTitle = adTitle;
        this.adDescription = adDescription;
        this.adIconUrl = iconUrl;
        this.adExtra = extra;
    }

    /**
     * 设置是否自动展示，默认为true
     */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }


    /**
     * Returns null when adType has no placement, otherwise whatever view the provider builds.
     */
    public View createBannerView(String adType, Activity activity, ViewGroup container, int width, int height, float density, AdListener listener) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            return AdPlatformProvider.get(platform).createBannerView(placement.adType, placement.placementId, activity, container, width, height, density, listener);
        }
        return null;
    }


    public View createAdView(String adType, Activity activity, SizeMode sizeMode, ViewGroup container, int layoutId, int type, boolean isAutoRender, AdRevenueListener listener) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            return AdPlatformProvider.get(platform).createAdView(placement.adType, activity, sizeMode, placement.placementId, container, layoutId, type, isAutoRender, listener);
        }
        return null;
    }


    public void showVideoAd(Activity activity, int width, int height, AdInteractionListener listener, boolean fullscreen) {
        // The fullscreen flag is passed on as showVideoAdByType's preload argument.
        showVideoAdByType("video", activity, width, height, listener, fullscreen);
    }

    public boolean showInterstitialIfReady(String adType, Activity activity, int width, int height, AdInteractionListener listener) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            // Returns false without a placement; otherwise returns the provider's answer, with the
            // last argument always false.
            return AdPlatformProvider.get(platform).showInterstitialIfReady(placement.adType, placement.placementId, activity, width, height, listener, false);
        }
        return false;
    }

    public void showVideoAdByType(String adType, Activity activity, int width, int height, AdInteractionListener listener, boolean preload) {
        AdPlacement placement = findPlacement(platform, adType);
        if (placement != null) {
            AdPlatformProvider.get(platform).showVideoAd(placement.adType, placement.placementId, activity, width, height, listener, preload, placement.extra);
        }
    }

    public View createFeedView(String adType, Activity activity, ViewGroup container, int layoutId, int type, boolean isAutoRender, AdRevenueListener listener) {
        return createAdView(adType, activity, SizeMode.Percent, container, layoutId, type, isAutoRender, listener);
    }


    @Deprecated
    public boolean showRewardAd(Context context, AdStatusListener listener, String desc, String filterTerm, List<String> extra) {
        AdPlacement rewardAd = findPlacement(platform, "reward");
        if (rewardAd != null) {
            return AdPlatformProvider.get(platform).showRewardAd(rewardAd.adType, rewardAd.placementId, context, listener, desc, filterTerm, rewardAd.extra);
        }
        return false;
    }

    /**
     * Same as showRewardAd, except the placement is chosen by adType.
     */
    public boolean showRewardAdById(String adType, Context context, AdStatusListener listener, String desc, String filterTerm) {
        AdPlacement rewardAd = findPlacement(platform, adType);
        if (rewardAd != null) {
            return AdPlatformProvider.get(platform).showRewardAd(rewardAd.adType, rewardAd.placementId, context, listener, desc, filterTerm, rewardAd.extra);
        }
        return false;
    }


    public void showSplashAd(String adType, Context context, String channelName, int timeout, boolean fetchNow, SplashAdListener listener) {
        AdPlacement splashAd = findPlacement(platform, adType);
        if (splashAd != null) {
            // The listener goes into the shared SplashListenerHolder before the provider call,
            // replacing any earlier splash listener, but only when a placement is found.
            SplashListenerHolder.getInstance().setSplashListener(listener);

            AdLog.log("AdType=" + platform);
            AdPlatformProvider.get(platform).showSplashAd(context, splashAd.adType, splashAd.placementId, channelName, fetchNow, timeout, adTitle, adDescription, adIconUrl, adExtra);

        }
        AdLog.log("showSplash:" + channelName);

        // Runs whether or not a placement was found, so values from setSplashParams apply to at
        // most one showSplashAd call.
        setSplashParams("", "", "", "");
    }

    public void showPreSplashAd(String adType, Context context, String channelName, int timeout, boolean fetchNow, SplashAdListener listener) {
        long current = System.currentTimeMillis();
        // 5秒内不允许重复展示
        if ((lastSplashTime + (5 * 1000)) > current) {
            if (listener != null) {
                listener.onSplashFinished(false, "不能再5秒内连续显示");
            }
            return;
        }
        AdPlacement splashAd = findPlacement(platform, adType);
        if (splashAd != null) {
            SplashListenerHolder.getInstance().setSplashListener(listener);

            AdLog.log("AdType=" + platform);
            AdPlatformProvider.get(platform).showPreSplashAd(context, splashAd.adType, splashAd.placementId, channelName, fetchNow, timeout, adTitle, adDescription, adIconUrl, adExtra);
        }
        AdLog.log("showPreSplash:" + channelName);
        // Recorded even when no placement matched, so a call with an unknown type still starts a
        // new five-second window.
        lastSplashTime = current;
    }


}
