// Stand-in for ironSource's Unity bridge listener: Unity hands the app an object of this type
// through MainActivity.setUnityCallBack; here only the calls the app makes are declared.
package com.ironsource.unity.androidbridge;

public interface UnityLevelPlayRewardedVideoListener {
    void onAdOpened(String adInfo);

    void onAdRewarded(String placement, String adInfo);

    void onAdClosed(String adInfo);

    void onAdShowFailed(String error, String adInfo);
}
