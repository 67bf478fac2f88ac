// Stand-in for the vivo ad SDK's splash ad: a loaded splash hands over its view; once the view is
// on a window it shows for SHOW_MS and then reports its time over. A tap skips it.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoSplashAd extends StandInAd {
    public static final long SHOW_MS = 3000;
    private final UnifiedVivoSplashAdListener listener;
    private boolean finished;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        super(activity, params);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        View adView = createAdView(context, Color.rgb(230, 160, 20));
        whenShown(adView, () -> {
            listener.onAdShow();
            handler.postDelayed(() -> finish(false), SHOW_MS);
        });
        listener.onAdReady(adView);
    }

    @Override
    protected void onLoadFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onClicked() {
        listener.onAdClick();
        finish(true);
    }

    private void finish(boolean skipped) {
        if (finished) return;
        finished = true;
        if (skipped) listener.onAdSkip();
        else listener.onAdTimeOver();
    }
}
