/*
 * Wraps a vivo unified reward video ad so callers can load, query and show it, and forwards SDK
 * events to an AdStatusListener tagged with the vivo platform name. showVideo either shows an ad
 * that is already loaded or starts a load with showWhenReady set, and onAdReady then shows it on
 * the stored activity. The loading, adReady and playing flags are shared by the public methods and
 * both SDK listeners, and they track where the current ad object is in its load and show cycle.
 * After a close, the listener drops the ad and preloads a fresh one without showing it.
 */
package com.ss.lib_ads.api;

import ads.manager.AdStatusListener;
import ads.manager.AdPlatform;

import android.app.Activity;
import android.content.Context;

import com.ss.lib_ads.utils.AdLog;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

class VivoRewardVideoAd {

    private String logTag = "RewardVideo";

    private Context context;
    private Activity activity;
    private String adId;

    public AdStatusListener callback = null;

    // Show the ad as soon as it has finished loading
    public boolean showWhenReady = false;
    public boolean loading = false;
    public boolean playing = false;

    /**
     * Set only when onAdReady arrives with no pending show, and cleared by onAdShow; showVideo and
     * isCached use it to decide whether the ad can be shown at once.
     */
    private boolean adReady = false;

    private UnifiedVivoRewardVideoAd rewardVideoAd;
    /**
     * Wall-clock time of the last load start, which lets a new load replace one that has been
     * pending too long.
     */
    private long loadStartTime = 0L;

    public VivoRewardVideoAd() {}

    public void loadAd(Context context, String adId, boolean showWhenReady) {
        AdLog.i(logTag, "reward loadAd(" + context + "," + adId + "," + showWhenReady);

        long currentTime = System.currentTimeMillis();
        // A new load proceeds when none is in flight, or when the current one has run for at least
        // 60000 ms. For example, a load started at t=0 makes calls return early until t=60000,
        // after which the old ad object is discarded and a new one is built.
        if (!loading || currentTime - loadStartTime >= 60000) {
            rewardVideoAd = null;
            AdParams adParams = new AdParams.Builder(adId).build();
            this.context = context;
            this.adId = adId;
            this.showWhenReady = showWhenReady;

            // Both listeners are attached before loadAd is called, so the callbacks from this load
            // reach them.
            rewardVideoAd = new UnifiedVivoRewardVideoAd(context, adParams, adListener);
            rewardVideoAd.setMediaListener(mediaListener);
            loading = true;
            loadStartTime = currentTime;
            loadRewardAd();
        } else {
            AdLog.i(logTag, "loading...");
            return;
        }
    }

    /**
     * Does nothing when no ad object exists, so once rewardVideoAd is cleared it can only be
     * rebuilt through loadAd.
     */
    private void loadRewardAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.loadAd();
        }
    }

    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoCached() {
            AdLog.d(logTag, "onVideoCached");
        }

        @Override
        public void onVideoCompletion() {
            AdLog.d(logTag, "onVideoCompletion");
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            AdLog.d(logTag, "onVideoError: " + vivoAdError.toString());
        }

        @Override
        public void onVideoPause() {
            AdLog.d(logTag, "onVideoPause");
        }

        @Override
        public void onVideoPlay() {
            AdLog.d(logTag, "onVideoPlay");
            playing = true;
            if (callback != null) callback.onVideoClose(AdPlatform.VIVO.getPlatformName(), 0.0);
        }

        @Override
        public void onVideoStart() {
            AdLog.d(logTag, "onVideoStart");
        }
    };

    public UnifiedVivoRewardVideoAdListener adListener = new UnifiedVivoRewardVideoAdListener(){

        @Override
        public void onAdClick() {
            AdLog.i(logTag, "onAdClick");
            if (callback != null) callback.onVideoSkip(AdPlatform.VIVO.getPlatformName(), 0.0);
        }

        @Override
        public void onAdClose() {
            AdLog.i(logTag, "onAdClose");
            if (callback != null) callback.onVideoComplete(AdPlatform.VIVO.getPlatformName(), 0.0);
            playing = false;
            rewardVideoAd = null;
            // Preload the next ad without showing it
            loadAd(context, adId, false);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            // Clearing loading lets the next loadAd or isCached call start a retry without waiting
            // out the 60-second window.
            loading = false; playing = false;
            AdLog.i(logTag, "onAdFailed error:" + vivoAdError.toString());
            if (callback != null) callback.onVideoError(AdPlatform.VIVO.getPlatformName(), "error:" + vivoAdError.toString());
        }

        @Override
        public void onAdReady() {
            AdLog.i(logTag, "onAdReady");
            loading = false;
            if (callback != null) callback.onAdReady(AdPlatform.VIVO.getPlatformName());
            // If a show was requested while loading, the ad is shown at once on the activity
            // stored by showVideo and the request is consumed; otherwise the ad is kept for a
            // later showVideo.
            if (rewardVideoAd != null && showWhenReady) {

                showWhenReady = false;
                playing = true;
                rewardVideoAd.showAd(activity);

                AdLog.print("播放视频广告.");
            } else {
                adReady = true;
            }
        }

        @Override
        public void onAdShow() {
            AdLog.i(logTag, "onAdShow");
            adReady = false;
        }

        @Override
        public void onRewardVerify() {
            AdLog.i(logTag, "onReward");
            if (callback != null) callback.onVideoReward(AdPlatform.VIVO.getPlatformName(), "", 0.0);
        }
    };

    public boolean showVideo(String adType, String placementId, Context context, AdStatusListener callback, String desc, String filterTerm) {
        this.adId = placementId;
        this.callback = callback;
        this.showWhenReady = false;

        // When the context is not an Activity, the previously stored activity is reused for
        // showAd.
        if (context instanceof Activity) this.activity = (Activity) context;

        // A load already in flight keeps going and shows the ad on completion; if nothing is
        // loaded or loading, the loadAd call below requests a show anyway.
        if (loading) {
            AdLog.i(logTag, "showVideo isLoading");
            this.showWhenReady = true;
        }

        if (rewardVideoAd != null && adReady) {
            playing = true;
            rewardVideoAd.showAd(activity);
        } else {
            loadAd(context, placementId, true);
        }
        // Returns true in every branch, whether the ad was shown or only queued.
        return true;
    }

    /**
     * Returns true only for a loaded, unshown ad. When an ad object exists but is neither ready
     * nor loading, it restarts loading on that same object as a side effect.
     */
    public boolean isCached() {
        if (rewardVideoAd == null) return false;
        if (adReady) return true;

        if (!loading) {
            loadRewardAd();
            AdLog.i(logTag, "isCached loadRewardAd");
            loading = true;
        }
        return false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSupported() {
        return true;
    }
}
