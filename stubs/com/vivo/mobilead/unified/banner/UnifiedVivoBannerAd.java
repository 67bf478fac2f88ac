// Stand-in for the vivo ad SDK's banner ad: a loaded banner hands over its view, reports its
// showing once the view is on a window, and its closing when destroyed.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoBannerAd extends StandInAd {
    private final UnifiedVivoBannerAdListener listener;
    private View adView;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        super(activity, params);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        adView = createAdView(context, Color.rgb(30, 140, 90));
        whenShown(adView, () -> listener.onAdShow());
        listener.onAdReady(adView);
    }

    @Override
    protected void onLoadFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onClicked() {
        listener.onAdClick();
    }

    public void destroy() {
        if (adView == null) return;
        adView = null;
        listener.onAdClose();
    }
}
