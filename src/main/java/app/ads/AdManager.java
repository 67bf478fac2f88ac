/*
 * Holds global ad state in static fields and drives three kinds of ads through the AdsManager
 * singleton: time-throttled interstitials, reward videos and an optional splash. init records the
 * context, start time and real screen size. The interstitial and reward-video show methods post
 * their requests to the UI thread with Utils.runOnUiThread. The flags interstitialShowing and
 * rewardPlaying are set by the listener callbacks and decide whether later requests go ahead.
 * Outcomes reach the game through the one VideoCallback registered with setVideoCallback, tagged
 * with the placement string stored when the request was made.
 */
package app.ads;

import tracking.Tracker;

import callback.VideoCallback;

import ads.manager.AdInteractionListener;
import ads.manager.AdStatusListener;
import ads.manager.AdsManager;
import ads.manager.SplashAdListener;

import com.ss.fire.utils.AdShowHooks;
import com.ss.fire.utils.SplashSwitch;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.gquan.cnslm.vivo.R;
import com.ss.fire.utils.Utils;

public class AdManager {

    /**
     * Created on the first showProgressDialog call and reused after that, so only its message
     * changes between reward requests.
     */
    public static ProgressDialog progressDialog;

    /**
     * Epoch seconds of the last interstitial request or impression; it starts at 0, so the first
     * request always passes the interval check.
     */
    public static long lastInteractionTime;

    /**
     * Minimum gap in seconds between interstitial requests; the check is strict, so a request
     * exactly 30 seconds after the last one is refused.
     */
    public static long interactionIntervalSeconds = 30;

    public static long lastRewardTime;

    public static Context appContext;

    public static long initTime;

    /**
     * Placeholder sizes until init overwrites both with the real display metrics.
     */
    public static int screenWidth = 100;

    public static int screenHeight = 100;

    /**
     * Set true by interstitialListener.onAdRewarded and cleared by its onAdClosed and
     * onAdCompleted; while true, showInteractionAd does nothing.
     */
    public static boolean interstitialShowing;

    public static boolean videoPlaying;

    public static VideoCallback videoCallback;

    public static long lastRewardShowTime;

    public static int videoRetryCount;

    /**
     * Counts consecutive showRewardVideo calls rejected while rewardPlaying is true; reset to 0
     * whenever a request goes through.
     */
    public static int rewardRetryCount;

    /**
     * Set true by rewardListener.onVideoClose and interstitialVideoListener.onAdRewarded, cleared
     * by the other ending callbacks; it blocks interstitials and limits reward requests.
     */
    public static boolean rewardPlaying;

    /**
     * Reward listener events carry no placement, so they report this value, which is the placement
     * of the most recent showRewardVideo call.
     */
    public static String rewardPlacement = "";

    public static String interstitialPlacement = "";

    public static void init(Context context) {
        appContext = context;
        initTime = currentTimeSeconds();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, including areas taken by system bars.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        videoRetryCount = 0;
    }

    /**
     * Integer division drops the milliseconds, so every timestamp and interval in this class is in
     * whole seconds.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static void setVideoCallback(VideoCallback callback) {
        videoCallback = callback;
    }

    public static void showInteractionAd() {
        long curTime = currentTimeSeconds();
        if (!interstitialShowing && !rewardPlaying) {
            // Example: with lastInteractionTime 1000, a call at 1030 gives a difference of 30,
            // which is not above 30, so it is only logged; at 1031 it proceeds.
            if (curTime - lastInteractionTime > interactionIntervalSeconds) {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdsManager.getInstance().showInterstitialIfReady("interaction", Utils.getUnityActivity(), 100, 100, getInterstitialListener());
                    }
                });
                // Stamped right after posting, before any ad has shown, so a request that finds no
                // ad still starts a new 30-second wait.
                lastInteractionTime = currentTimeSeconds();
                Utils.i("ShowInteractionAd");
            } else {
                Utils.i("ShowInteractionAd nInteractionLastTime=" + lastInteractionTime + " curTime=" + curTime);
            }
        }
    }

    public static AdInteractionListener getInterstitialListener() {
        return interstitialListener;
    }

    /**
     * One shared listener passed with every interstitial request; only its flag and timestamp
     * updates change state here.
     */
    public static AdInteractionListener interstitialListener = new AdInteractionListener() {
        @Override
        public void onAdLoadFailed(String s, double v) {
        }

        @Override
        public void onAdClicked(String s, double v) {

        }

        @Override
        public void onAdClosed(String adType) {
            Utils.i("插屏OnShowFailed:" + adType);
            setInterstitialShowing(false);
        }

        @Override
        public void onAdImpression(String adType, double revenue) {
            Utils.i("插屏OnClick:" + adType);
        }

        @Override
        public void onAdRewarded(String adType, double revenue) {
            Utils.i("插屏OnShow:" + adType);
            // Marking the interstitial as showing and refreshing the timestamp blocks
            // showInteractionAd until onAdClosed or onAdCompleted clears the flag.
            setInterstitialShowing(true);
            setLastInteractionTime(AdManager.currentTimeSeconds());
            Tracker.track("apad");
            AdShowHooks.onInterstitialShown();
        }

        @Override
        public void onAdSkipped(String s) {
            Utils.i("插屏OnNoAd");
        }

        @Override
        public void onAdCompleted(String adType, double revenue) {
            Utils.i("插屏OnClose:" + adType);
            setInterstitialShowing(false);
        }
    };

    public static long setLastInteractionTime(long time) {
        lastInteractionTime = time;
        return lastInteractionTime;
    }

    public static boolean setInterstitialShowing(boolean interstitialShowing) {
        AdManager.interstitialShowing = interstitialShowing;
        return AdManager.interstitialShowing;
    }

    /**
     * Touches a view, so it must run on the UI thread, as it does inside showRewardVideo's
     * runnable; it is cancelable, so the user can close it with back.
     */
    public static void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(Utils.getUnityActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created; the instance is kept rather than cleared, so the
     * next show reuses it.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static long setLastRewardTime(long time) {
        lastRewardTime = time;
        return lastRewardTime;
    }

    public static boolean setVideoPlaying(boolean videoPlaying) {
        AdManager.videoPlaying = videoPlaying;
        return AdManager.videoPlaying;
    }

    public static long setLastRewardShowTime(long time) {
        lastRewardShowTime = time;
        return lastRewardShowTime;
    }

    public static boolean setRewardPlaying(boolean rewardPlaying) {
        AdManager.rewardPlaying = rewardPlaying;
        return AdManager.rewardPlaying;
    }

    public static int setVideoRetryCount(int count) {
        videoRetryCount = count;
        return videoRetryCount;
    }

    public static String getRewardPlacement() {
        return rewardPlacement;
    }

    public static VideoCallback getVideoCallback() {
        return videoCallback;
    }

    public static String getInterstitialPlacement() {
        return interstitialPlacement;
    }

    public static void showRewardVideo(String placement) {

        // Stored before any check, so even a rejected request changes the placement that later
        // reward listener events report.
        AdManager.rewardPlacement = placement;
        // Captured here and read inside the runnable, so lastRewardTime holds the request time
        // rather than when the UI thread ran the task.
        long curTime = currentTimeSeconds();

        // While a video is playing, the next two requests are rejected before a new one is allowed.
        if (AdManager.rewardPlaying && AdManager.rewardRetryCount <= 1) {

            // Trace with rewardPlaying true: count 0 is rejected and becomes 1, count 1 is
            // rejected and becomes 2, and the third call sees 2, falls through, resets to 0 and
            // requests a new ad.
            AdManager.rewardRetryCount++;
            if (AdManager.videoCallback != null) {
                AdManager.videoCallback.onResult(false, placement);
            }
            Utils.i("视频正在播放中.." + AdManager.rewardRetryCount);
            return;
        }

        AdManager.rewardRetryCount = 0;

        Utils.runOnUiThread(new Runnable() {
            public void run() {
                // The boolean result picks the branch: true shows a spinner that a reward listener
                // callback later dismisses; false shows a different message and reports failure at
                // once.
                boolean shown = AdsManager.getInstance().showRewardAdById("reward", Utils.getUnityActivity(), getRewardListener(), "", "");
                Utils.i("ShowRewardVideo: " + shown);
                if (shown) {
                    AdManager.showProgressDialog("播放完成可获得金币奖励");
                    setLastRewardTime(curTime);
                } else {
                    AdManager.showProgressDialog("暂时没有广告..");
                    if (AdManager.videoCallback != null) {
                        AdManager.videoCallback.onResult(false, placement);
                    }
                }
            }
        });

    }

    public static AdStatusListener getRewardListener() {
        return rewardListener;
    }

    /**
     * The callbacks onVideoError, onVideoRevenue, onVideoComplete and onVideoStart dismiss the
     * dialog and clear rewardPlaying; onVideoClose dismisses it too but is the one that sets
     * rewardPlaying true.
     */
    public static AdStatusListener rewardListener = new AdStatusListener() {

        @Override
        public void onVideoError(String adType, String error) {
            Utils.i("reward onError" + adType + "==" + error);
            dismissProgressDialog();
            AdManager.setRewardPlaying(false);
            // A single error produces two calls, onError then onResult(false), so the callback
            // sees both for one failure.
            if (AdManager.videoCallback != null) {
                AdManager.videoCallback.onError(AdManager.getRewardPlacement());
            }

            if (AdManager.videoCallback != null) {
                AdManager.videoCallback.onResult(false, AdManager.getRewardPlacement());
            }
        }

        @Override
        public void onVideoRevenue(String s, double v) {
            setRewardPlaying(false);
            Utils.i("reward onPlayCancel");
            dismissProgressDialog();
        }

        @Override
        public void onVideoComplete(String s, double v) {
            Utils.i("reward OnClose");
            dismissProgressDialog();
            AdManager.setRewardPlaying(false);

            if (AdManager.videoCallback != null) {
                AdManager.videoCallback.onClose(AdManager.getRewardPlacement());
            }
        }

        @Override
        public void onVideoStart(String s, double v) {
            setRewardPlaying(false);
            Utils.i("reward onPlayEnd");
            dismissProgressDialog();
        }

        @Override
        public void onVideoSkip(String s, double v) {
            Utils.i("reward onClick");
            if (AdManager.videoCallback != null) {
                AdManager.videoCallback.onClick(AdManager.getRewardPlacement());
            }
        }

        @Override
        public void onVideoClose(String s, double v) {
            setRewardPlaying(true);
            Utils.i("reward onPlayStart");
            dismissProgressDialog();
            AdShowHooks.onRewardVideoStarted();
        }

        // The only reward-listener callback that reports success; it uses the stored placement, so
        // a showRewardVideo call made during playback changes which placement is rewarded.
        @Override
        public void onVideoReward(String adType, String rewardType, double rewardAmount) {
            Utils.i("reward onReward(" + adType + "," + rewardType + ")");
            if (AdManager.videoCallback != null) {
                AdManager.videoCallback.onResult(true, AdManager.getRewardPlacement());
            }

            Tracker.track("apad");
        }

        @Override
        public void onAdReady(String s) {
            Utils.i("reward onAdReady");
        }
    };

    /**
     * Returns before any ad work when SplashSwitch reports it disabled; unlike the other show
     * methods it calls AdsManager on the current thread, and its listener only logs.
     */
    public static void showSplash() {
        Utils.i("ShowSplash");
        if (!SplashSwitch.isSplashEnabled()) {
            return;
        }
        AdsManager.getInstance().showSplashAd("splash", Utils.getUnityActivity(), "", R.drawable.kaipinglogo, true, new SplashAdListener() {
            @Override
            public void onSplashPrice(double v) {

            }

            @Override
            public void onSplashFinished(boolean success, String message) {
                Utils.i("onSplashNoAdError:" + message);
            }

            @Override
            public void onSplashClosed() {
                Utils.i("onSplashAdLoaded:");
            }

            @Override
            public void onSplashTimeout(long l) {

            }

            @Override
            public void onSplashLoadFailed(double v) {

            }

            @Override
            public void onSplashShown(double v) {

            }
        });
    }

    /**
     * Reports to the same VideoCallback as the reward flow but tags every event with
     * interstitialPlacement instead of rewardPlacement.
     */
    public static AdInteractionListener interstitialVideoListener = new AdInteractionListener() {
        @Override
        public void onAdLoadFailed(String s, double v) {
        }

        @Override
        public void onAdClicked(String s, double v) {

        }

        // Reports failure without touching any flag, so rewardPlaying keeps whatever value it had.
        @Override
        public void onAdClosed(String s) {
            Utils.i("插屏视频OnShowFailed");
            if (getVideoCallback() != null) {
                getVideoCallback().onResult(false, interstitialPlacement);
            }
        }

        @Override
        public void onAdImpression(String s, double v) {
            Utils.i("插屏视频OnClick");
            if (getVideoCallback() != null) {
                getVideoCallback().onClick(interstitialPlacement);
            }
        }

        @Override
        public void onAdRewarded(String s, double v) {
            Utils.i("插屏视频OnShow");
            // Setting rewardPlaying here blocks interstitials and makes showRewardVideo reject
            // requests until onAdCompleted clears it; success is reported as soon as this callback
            // fires, before playback ends.
            setRewardPlaying(true);
            setLastRewardShowTime(AdManager.currentTimeSeconds());
            setVideoRetryCount(0);
            AdShowHooks.onInterstitialVideoShown();
            if (getVideoCallback() != null) {
                getVideoCallback().onResult(true, interstitialPlacement);
            }
        }

        @Override
        public void onAdSkipped(String s) {
            Utils.i("插屏视频OnNoAd");
        }

        @Override
        public void onAdCompleted(String s, double v) {
            Utils.i("插屏视频OnClose");
            // Clears every flag this listener sets and resets the retry count, so the next reward
            // or interstitial request is not held back by this video.
            setVideoPlaying(false);
            setVideoRetryCount(0);
            setRewardPlaying(false);
            if (getVideoCallback() != null) {
                getVideoCallback().onClose(interstitialPlacement);
            }

        }
    };
}
