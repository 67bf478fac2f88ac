package com.ss.lib_ads.api;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.layout.SizeMode;
import ads.manager.AdInteractionListener;
import ads.manager.AdListener;
import ads.manager.AdNativeListener;
import ads.manager.AdRevenueListener;
import ads.manager.AdStatusListener;
import ads.manager.SplashAdListener;
import ads.manager.SplashListenerHolder;

import com.ss.lib_ads.platform.AdPlatformProvider;
import com.ss.lib_ads.utils.AdLog;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The VIVO platform over the vivo ad SDK: reward videos through VivoRewardVideoAd, interstitials
 * (picture and video), banners, splash and native express (feed) views. A disabled placement
 * shows nothing. Ads are placed on the activity's content view.
 */
public class VivoPlatformProvider extends AdPlatformProvider {
    private static final String TAG = "VivoProvider";

    public String appId;
    public String appKey;
    public String appSecret;
    public String extraData;
    public String extraInfo;
    public boolean autoShow;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VivoRewardVideoAd rewardAd = new VivoRewardVideoAd();
    private String rewardPlacementId;
    private final Set<String> disabled = new HashSet<>();
    private final Map<String, String> placementTypes = new HashMap<>();
    private final Map<String, Interstitial> interstitials = new HashMap<>();
    private final Map<String, Banner> banners = new HashMap<>();

    public void init(Application application, String appId, String appKey, String extraData, String extraInfo,
                     boolean autoShow) {
        this.appId = appId;
        this.appKey = appKey;
        this.extraData = extraData;
        this.extraInfo = extraInfo;
        this.autoShow = autoShow;
        VivoAdManager.getInstance().init(application, appId);
        AdLog.log(TAG, "init appId=" + appId);
    }

    @Override
    public boolean isPlatformLoaded() {
        return VivoAdManager.getInstance().isInitialized();
    }

    @Override
    public boolean isTestMode() {
        return AdLog.isDebug();
    }

    @Override
    public boolean isRewardSupported() {
        return rewardAd.isSupported();
    }

    /** The reward ad's cached state, or whether an interstitial of that type is loaded. */
    @Override
    public boolean isAdReady(String adType) {
        if ("reward".equals(adType)) {
            return rewardAd.isCached();
        }
        for (Interstitial ad : interstitials.values()) {
            if (ad.ready && placementTypes.getOrDefault(ad.placementId, ad.adType).equals(adType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAdAvailable(String placementId) {
        if (disabled.contains(placementId)) {
            return false;
        }
        if (placementId.equals(rewardPlacementId)) {
            return rewardAd.isCached();
        }
        Interstitial ad = interstitials.get(placementId);
        return ad != null && ad.ready;
    }

    @Override
    public boolean isVideoAvailable(String placementId) {
        Interstitial ad = interstitials.get(placementId);
        return ad != null && ad.video && ad.ready && !disabled.contains(placementId);
    }

    @Override
    public void setAdEnabled(String placementId, boolean enabled) {
        if (enabled) {
            disabled.remove(placementId);
        } else {
            disabled.add(placementId);
        }
    }

    @Override
    public void setPlacementConfig(String placementId, String adType) {
        placementTypes.put(placementId, adType);
    }

    @Override
    public void setAppKey(String appId, String key) {
        this.appKey = key;
    }

    @Override
    public void setAppSecret(String appId, String secret) {
        this.appSecret = secret;
    }

    // ---- reward ----

    @Override
    public void loadRewardAd(Context context, String placementId, List<String> extra) {
        if (disabled.contains(placementId)) return;
        rewardPlacementId = placementId;
        rewardAd.loadAd(context, placementId, false);
    }

    @Override
    public boolean showRewardAd(String adType, String placementId, Context context, AdStatusListener listener,
                                String desc, String filterTerm, List<String> extra) {
        if (disabled.contains(placementId) || rewardAd.isPlaying()) return false;
        rewardPlacementId = placementId;
        return rewardAd.showVideo(adType, placementId, context, listener, desc, filterTerm);
    }

    // ---- interstitials ----

    /**
     * Shown: onAdRewarded; closed: onAdCompleted; show failed: onAdClosed; clicked: onAdImpression;
     * no ad: onAdSkipped.
     */
    private final class Interstitial implements UnifiedVivoInterstitialAdListener {
        final String adType;
        final String placementId;
        final boolean video;
        UnifiedVivoInterstitialAd ad;
        Activity activity;
        AdInteractionListener listener;
        boolean loading;
        boolean ready;
        boolean showWhenReady;

        Interstitial(String adType, String placementId, boolean video) {
            this.adType = adType;
            this.placementId = placementId;
            this.video = video;
        }

        void load() {
            loading = true;
            ready = false;
            ad = new UnifiedVivoInterstitialAd(activity, new AdParams.Builder(placementId).build(), this);
            if (video) ad.loadVideoAd();
            else ad.loadAd();
        }

        void show() {
            showWhenReady = false;
            ready = false;
            boolean shown = video ? ad.showVideoAd(activity) : ad.showAd();
            if (!shown && listener != null) listener.onAdClosed(adType);
        }

        @Override
        public void onAdReady() {
            loading = false;
            ready = true;
            if (showWhenReady) show();
        }

        @Override
        public void onAdFailed(VivoAdError error) {
            AdLog.log(TAG, placementId + " " + error);
            loading = false;
            ready = false;
            showWhenReady = false;
            if (listener != null) listener.onAdSkipped(adType);
        }

        @Override
        public void onAdClick() {
            if (listener != null) listener.onAdImpression(adType, 0.0);
        }

        @Override
        public void onAdShow() {
            if (listener != null) listener.onAdRewarded(adType, 0.0);
        }

        @Override
        public void onAdClose() {
            if (listener != null) listener.onAdCompleted(adType, 0.0);
        }
    }

    private Interstitial interstitial(String adType, String placementId, boolean video, Activity activity) {
        Interstitial ad = interstitials.get(placementId);
        if (ad == null) {
            ad = new Interstitial(adType, placementId, video);
            interstitials.put(placementId, ad);
        }
        ad.activity = activity;
        return ad;
    }

    /** Shows a loaded interstitial now (true), or loads one and shows it when it arrives (false). */
    @Override
    public boolean showInterstitialIfReady(String adType, String placementId, Activity activity, int width, int height,
                                           AdInteractionListener listener, boolean video) {
        if (disabled.contains(placementId)) return false;
        Interstitial ad = interstitial(adType, placementId, video, activity);
        ad.listener = listener;
        if (ad.ready) {
            ad.show();
            return true;
        }
        ad.showWhenReady = true;
        if (!ad.loading) ad.load();
        return false;
    }

    @Override
    public void loadVideoAd(Context context, String placementId, List<String> extra) {
        if (disabled.contains(placementId)) return;
        if (!(context instanceof Activity)) {
            AdLog.log(TAG, "loadVideoAd needs an activity: " + context);
            return;
        }
        Interstitial ad = interstitial("video", placementId, true, (Activity) context);
        if (!ad.ready && !ad.loading) ad.load();
    }

    /** Shows the video ad, loading it first if needed, whatever the flag (loadVideoAd loads ahead). */
    @Override
    public void showVideoAd(String adType, String placementId, Activity activity, int width, int height,
                            AdInteractionListener listener, boolean preload, List<String> extra) {
        if (disabled.contains(placementId)) return;
        Interstitial ad = interstitial(adType, placementId, true, activity);
        ad.listener = listener;
        if (ad.ready) {
            ad.show();
            return;
        }
        ad.showWhenReady = true;
        if (!ad.loading) ad.load();
    }

    /** A native express ad in a dialog over the activity. */
    @Override
    public void showInteractionAd(final Activity activity, String adType, final String placementId,
                                  final AdNativeListener listener) {
        if (disabled.contains(placementId)) return;
        final Dialog dialog = new Dialog(activity);
        UnifiedVivoNativeExpressAdListener adListener = new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(VivoNativeExpressView view) {
                listener.onAdLoaded(placementId);
                listener.onAdRendered(placementId, "");
                listener.onAdViewReady(view, placementId);
                dialog.setContentView(view);
                dialog.setOnDismissListener(d -> listener.onAdDismissed(placementId));
                dialog.show();
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                listener.onAdFailed(placementId + " " + error);
            }

            @Override
            public void onAdShow(VivoNativeExpressView view) {
                listener.onAdExposed(placementId);
            }

            @Override
            public void onAdClick(VivoNativeExpressView view) {
            }

            @Override
            public void onAdClose(VivoNativeExpressView view) {
                dialog.dismiss();
            }
        };
        new UnifiedVivoNativeExpressAd(activity, new AdParams.Builder(placementId).build(), adListener).loadAd();
    }

    // ---- banners ----

    /** A banner in its own holder view; the holder is what is placed, hidden and resized. */
    private final class Banner implements UnifiedVivoBannerAdListener {
        final String adType;
        final FrameLayout holder;
        final AdListener listener;
        final UnifiedVivoBannerAd ad;

        Banner(String adType, String placementId, Activity activity, AdListener listener) {
            this.adType = adType;
            this.listener = listener;
            holder = new FrameLayout(activity);
            ad = new UnifiedVivoBannerAd(activity, new AdParams.Builder(placementId).build(), this);
            ad.loadAd();
        }

        @Override
        public void onAdReady(View adView) {
            holder.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onAdFailed(VivoAdError error) {
            AdLog.log(TAG, "banner " + error);
            if (listener != null) listener.onAdError(adType, error.toString());
        }

        @Override
        public void onAdClick() {
            if (listener != null) listener.onAdClick(adType, 0.0);
        }

        @Override
        public void onAdShow() {
            if (listener != null) listener.onAdShow(adType, 0.0);
        }

        @Override
        public void onAdClose() {
            holder.removeAllViews();
            if (listener != null) listener.onAdClose(adType, 0.0);
        }
    }

    private static ViewGroup contentOf(Context context) {
        if (!(context instanceof Activity)) {
            AdLog.log(TAG, "ads need an activity: " + context);
            return null;
        }
        return ((Activity) context).findViewById(android.R.id.content);
    }

    /** The banner of this placement on the activity's window, placed at the bottom when new there. */
    private Banner windowBanner(Context context, String placementId) {
        Banner banner = banners.get(placementId);
        ViewGroup content = contentOf(context);
        if (banner != null && content != null && banner.holder.getParent() != content) {
            destroyBannerAd(context, placementId); // on another window: a new one goes on this window
            banner = null;
        }
        if (banner == null && content != null) {
            banner = new Banner("banner", placementId, (Activity) context, null);
            content.addView(banner.holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            banners.put(placementId, banner);
        }
        return banner;
    }

    /** Width and height in dp (0: the whole width / the banner's own height). */
    @Override
    public void showBannerAd(Context context, String placementId, int width, int height, float density) {
        if (disabled.contains(placementId)) return;
        Banner banner = windowBanner(context, placementId);
        if (banner == null) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.holder.getLayoutParams();
        lp.width = width > 0 ? (int) (width * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height > 0 ? (int) (height * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        banner.holder.setLayoutParams(lp);
        banner.holder.setVisibility(View.VISIBLE);
        AdLog.log(TAG, "banner shown " + placementId);
    }

    /** position is a Gravity, such as Gravity.TOP or Gravity.BOTTOM. */
    @Override
    public void showBannerAdAt(Context context, String placementId, int position) {
        if (disabled.contains(placementId)) return;
        Banner banner = windowBanner(context, placementId);
        if (banner == null) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.holder.getLayoutParams();
        lp.gravity = position;
        banner.holder.setLayoutParams(lp);
        banner.holder.setVisibility(View.VISIBLE);
    }

    /** Width and height in pixels. */
    @Override
    public void resizeBannerAd(Context context, String placementId, int width, int height) {
        Banner banner = banners.get(placementId);
        if (banner == null) return;
        ViewGroup.LayoutParams lp = banner.holder.getLayoutParams();
        lp.width = width;
        lp.height = height;
        banner.holder.setLayoutParams(lp);
    }

    /** Hides the banner; showBannerAd shows it again. */
    @Override
    public void closeBannerAd(Context context, String placementId) {
        Banner banner = banners.get(placementId);
        if (banner != null) banner.holder.setVisibility(View.GONE);
        AdLog.log(TAG, "banner closed " + placementId);
    }

    @Override
    public void destroyBannerAd(Context context, String placementId) {
        Banner banner = banners.remove(placementId);
        if (banner == null) return;
        ((ViewGroup) banner.holder.getParent()).removeView(banner.holder);
        banner.ad.destroy();
    }

    @Override
    public View createBannerView(String adType, String placementId, Activity activity, ViewGroup container,
                                 int width, int height, float density, AdListener listener) {
        if (disabled.contains(placementId)) return null;
        Banner banner = new Banner(adType, placementId, activity, listener);
        if (container != null) {
            container.addView(banner.holder, new ViewGroup.LayoutParams(
                    width > 0 ? (int) (width * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? (int) (height * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return banner.holder;
    }

    // ---- feed and native views ----

    /** A holder that receives the native express ad's view when it is loaded. */
    private FrameLayout nativeView(final String adType, Activity activity, String placementId,
                                   final AdRevenueListener listener) {
        final FrameLayout holder = new FrameLayout(activity);
        new UnifiedVivoNativeExpressAd(activity, new AdParams.Builder(placementId).build(),
                new UnifiedVivoNativeExpressAdListener() {
                    @Override
                    public void onAdReady(VivoNativeExpressView view) {
                        if (listener != null) listener.onAdLoaded(adType, 0.0);
                        holder.addView(view);
                    }

                    @Override
                    public void onAdFailed(VivoAdError error) {
                        if (listener != null) listener.onAdError(adType, error.toString());
                    }

                    @Override
                    public void onAdShow(VivoNativeExpressView view) {
                        if (listener != null) listener.onAdShown(adType);
                    }

                    @Override
                    public void onAdClick(VivoNativeExpressView view) {
                    }

                    @Override
                    public void onAdClose(VivoNativeExpressView view) {
                        view.destroy();
                        holder.removeView(view);
                    }
                }).loadAd();
        return holder;
    }

    @Override
    public void showFeedAd(Context context, String placementId, int width, int height, float density) {
        if (disabled.contains(placementId)) return;
        ViewGroup content = contentOf(context);
        if (content == null) return;
        content.addView(nativeView("feed", (Activity) context, placementId, null), new FrameLayout.LayoutParams(
                width > 0 ? (int) (width * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? (int) (height * density) : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public View createAdView(String adType, Activity activity, SizeMode mode, String placementId, ViewGroup container,
                             int layoutId, int type, boolean isAutoRender, AdRevenueListener listener) {
        if (disabled.contains(placementId)) return null;
        FrameLayout holder = nativeView(adType, activity, placementId, listener);
        if (container != null) container.addView(holder);
        return holder;
    }

    // ---- splash ----

    /**
     * Full screen over the activity; reports to the listener that SplashListenerHolder holds: shown,
     * closed (skipped or time over), failed, and timeout when no ad came within timeout ms. The
     * splash shows the app's title and description.
     */
    @Override
    public void showSplashAd(Context context, String adType, String placementId, String channelName,
                             boolean fetchNow, int timeout, String title, String description,
                             String iconUrl, String extra) {
        final SplashAdListener listener = SplashListenerHolder.getInstance().getSplashListener();
        final ViewGroup content = contentOf(context);
        if (disabled.contains(placementId) || content == null) return;
        final View[] shown = new View[1];
        final boolean[] timedOut = new boolean[1];
        final Runnable onTimeout = () -> {
            timedOut[0] = true;
            if (listener != null) listener.onSplashTimeout(timeout);
        };
        final UnifiedVivoSplashAdListener adListener = new UnifiedVivoSplashAdListener() {
            @Override
            public void onAdReady(View adView) {
                handler.removeCallbacks(onTimeout);
                if (timedOut[0]) return;
                shown[0] = adView;
                content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                handler.removeCallbacks(onTimeout);
                if (timedOut[0] || listener == null) return;
                listener.onSplashLoadFailed(0.0);
                listener.onSplashFinished(false, error.toString());
            }

            @Override
            public void onAdShow() {
                if (listener != null) listener.onSplashShown(0.0);
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdSkip() {
                close();
            }

            @Override
            public void onAdTimeOver() {
                close();
            }

            private void close() {
                content.removeView(shown[0]);
                if (listener != null) listener.onSplashClosed();
            }
        };
        new UnifiedVivoSplashAd((Activity) context, adListener, new AdParams.Builder(placementId)
                .setAppTitle(title).setAppDesc(description).build()).loadAd();
        handler.postDelayed(onTimeout, timeout);
    }

    @Override
    public void showPreSplashAd(Context context, String adType, String placementId, String channelName,
                                boolean fetchNow, int timeout, String title, String description,
                                String iconUrl, String extra) {
        showSplashAd(context, adType, placementId, channelName, fetchNow, timeout, title, description, iconUrl, extra);
    }
}
