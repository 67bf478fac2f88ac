package com.ss.fire.utils;

/**
 * Hooks the ad manager calls when an ad shows: each logs and keeps the time of the last ad of its
 * kind (System.currentTimeMillis).
 */
public class AdShowHooks {
    public static long lastInterstitialTime;
    public static long lastInterstitialVideoTime;
    public static long lastRewardVideoTime;

    public static void onInterstitialShown() {
        lastInterstitialTime = System.currentTimeMillis();
        Utils.i("interstitial shown");
    }

    public static void onInterstitialVideoShown() {
        lastInterstitialVideoTime = System.currentTimeMillis();
        Utils.i("interstitial video shown");
    }

    public static void onRewardVideoStarted() {
        lastRewardVideoTime = System.currentTimeMillis();
        Utils.i("reward video started");
    }
}
