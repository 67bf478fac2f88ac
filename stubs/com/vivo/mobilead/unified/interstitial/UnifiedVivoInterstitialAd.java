// Stand-in for the vivo ad SDK's interstitial ad, picture or video. It shows until closed; a video
// interstitial closes itself when its video ends (PLAY_MS).
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.graphics.Color;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoInterstitialAd extends StandInAd {
    public static final long PLAY_MS = 3000;
    private final Activity activity;
    private final UnifiedVivoInterstitialAdListener listener;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        super(activity, params);
        this.activity = activity;
        this.listener = listener;
    }

    public void loadVideoAd() {
        loadAd();
    }

    @Override
    protected void onLoaded() {
        listener.onAdReady();
    }

    @Override
    protected void onLoadFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    /** Returns false when there is nothing to show or the activity is gone. */
    public boolean showAd() {
        if (!showFullScreen(activity, Color.rgb(40, 120, 200))) return false;
        listener.onAdShow();
        return true;
    }

    public boolean showVideoAd(Activity activity) {
        if (!showFullScreen(activity, Color.rgb(120, 40, 160))) return false;
        listener.onAdShow();
        handler.postDelayed(this::closeFullScreen, PLAY_MS);
        return true;
    }

    @Override
    protected void onClicked() {
        listener.onAdClick();
    }

    @Override
    protected void onClosed() {
        listener.onAdClose();
    }
}
