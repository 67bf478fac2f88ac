// Part of the stand-in for the vivo ad SDK (an ad service, not rebuilt here): what every ad kind
// shares. A load answers on the main thread after a short network delay: it fills only when the
// SDK was initialised and fill is on. The ad itself is a plain coloured view marked "AD"; a
// full-screen ad shows it in a dialog over the activity.
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.mobilead.manager.VivoAdManager;

public abstract class StandInAd {
    public static final long LOAD_DELAY_MS = 200;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final Context context;
    protected final AdParams params;
    protected boolean loaded;
    protected Dialog dialog;

    protected StandInAd(Context context, AdParams params) {
        this.context = context;
        this.params = params;
    }

    public void loadAd() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!VivoAdManager.getInstance().isInitialized()) {
                    onLoadFailed(new VivoAdError(40001, "sdk not initialised"));
                } else if (!VivoAdManager.getInstance().hasFill()) {
                    onLoadFailed(new VivoAdError(40218, "no ad for " + params.getPositionId()));
                } else {
                    loaded = true;
                    onLoaded();
                }
            }
        }, LOAD_DELAY_MS);
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(VivoAdError error);

    /** The ad's picture: a solid view with the word AD; a tap on it is a click. */
    protected TextView createAdView(Context context, int color) {
        TextView view = new TextView(context);
        view.setText(("AD " + params.getPositionId() + " " + params.getAppTitle() + " " + params.getAppDesc()).trim());
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> onClicked());
        return view;
    }

    protected void onClicked() {
    }

    /** Runs onShow each time the view is put on a window. */
    protected static void whenShown(View view, Runnable onShow) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShow.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** Shows the ad full screen; closing the dialog (back, or closeFullScreen) closes the ad. */
    protected boolean showFullScreen(Activity activity, int color) {
        if (!loaded || activity == null || activity.isFinishing()) {
            return false;
        }
        loaded = false;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(createAdView(activity, color), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(d -> {
            dialog = null;
            onClosed();
        });
        dialog.show();
        return true;
    }

    protected void closeFullScreen() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void onClosed() {
    }
}
