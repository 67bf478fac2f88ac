// Stand-in for the vivo ad SDK's reward video ad. Shown, the video plays for PLAY_MS; at its end
// the reward is verified and the ad closes itself. Closing it earlier gives no reward.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd extends StandInAd {
    public static final long PLAY_MS = 3000;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean completed;

    public UnifiedVivoRewardVideoAd(Context context, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        super(context, params);
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    @Override
    protected void onLoaded() {
        listener.onAdReady();
        if (mediaListener != null) mediaListener.onVideoCached();
    }

    @Override
    protected void onLoadFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    public void showAd(Activity activity) {
        if (!showFullScreen(activity, Color.rgb(200, 60, 40))) {
            if (mediaListener != null) mediaListener.onVideoError(new VivoAdError(40220, "no ad to show"));
            return;
        }
        completed = false;
        listener.onAdShow();
        if (mediaListener != null) {
            mediaListener.onVideoStart();
            mediaListener.onVideoPlay();
        }
        // In this stub the video is only a PLAY_MS timer, after which completion and reward fire;
        // in the SDK these events instead follow the actual video's playback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) return;
                completed = true;
                if (mediaListener != null) mediaListener.onVideoCompletion();
                listener.onRewardVerify();
                closeFullScreen();
            }
        }, PLAY_MS);
    }

    @Override
    protected void onClicked() {
        listener.onAdClick();
    }

    @Override
    protected void onClosed() {
        if (!completed && mediaListener != null) mediaListener.onVideoPause();
        listener.onAdClose();
    }
}
