// Stand-in for the vivo ad SDK's native express (template) ad: a loaded ad hands over its
// rendered view, reports its showing once the view is on a window, and its closing when the
// view's close control (a long press here) is used.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd extends StandInAd {
    private final UnifiedVivoNativeExpressAdListener listener;
    private VivoNativeExpressView expressView;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        super(activity, params);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        final VivoNativeExpressView view = new VivoNativeExpressView(context);
        TextView content = createAdView(context, Color.rgb(90, 90, 200));
        content.setOnLongClickListener(v -> {
            listener.onAdClose(view);
            return true;
        });
        view.addView(content);
        whenShown(view, () -> listener.onAdShow(view));
        expressView = view;
        listener.onAdReady(view);
    }

    @Override
    protected void onLoadFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onClicked() {
        listener.onAdClick(expressView);
    }
}
