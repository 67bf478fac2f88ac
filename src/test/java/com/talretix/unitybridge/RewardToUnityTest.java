package com.talretix.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.manager.AdsManager;
import app.ads.AdManager;
import app.belrira.BelriRaHelper;

import com.gquan.cnslm.vivo.R;
import com.ironsource.unity.androidbridge.UnityLevelPlayRewardedVideoListener;
import com.ss.fire.utils.Utils;
import com.vivo.mobilead.manager.VivoAdManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import timer.TaskTimer;

@RunWith(RobolectricTestRunner.class)
/** In a JVM of its own: no reward ad may be loaded before it starts. */
public class RewardToUnityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final List<String> unity = new ArrayList<>();

    @Before
    public void launch() {
        MainActivity.sInit = false;
        VivoAdManager.getInstance().setFill(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.setUnityCallBack(new UnityLevelPlayRewardedVideoListener() {
            public void onAdOpened(String info) { unity.add("opened"); }
            public void onAdRewarded(String placement, String info) { unity.add("rewarded " + placement); }
            public void onAdClosed(String info) { unity.add("closed"); }
            public void onAdShowFailed(String error, String info) { unity.add("failed"); }
        });
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private static TextView findAd(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findAd(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rewardReachesUnityAndBusyRequestsAreRefused() throws Exception {
        idle(1100); // init() sets the video callback
        VivoAdManager.getInstance().setFill(false);
        AdManager.showRewardVideo("reward");
        idle(500);
        assertEquals(List.of("failed"), unity);

        unity.clear();
        VivoAdManager.getInstance().setFill(true);
        AdManager.showRewardVideo("reward");
        idle(500);
        assertTrue(AdManager.rewardPlaying);
        AdManager.showRewardVideo("reward");
        AdManager.showRewardVideo("reward");
        assertEquals(List.of("failed", "failed"), unity);

        unity.clear();
        idle(3500);
        assertEquals(3, unity.size());
        assertEquals("opened", unity.get(0));
        JSONObject placement = new JSONObject(unity.get(1).substring("rewarded ".length()));
        assertEquals("DefaultRewardedVideo", placement.getString("placement_name"));
        assertEquals("closed", unity.get(2));
        assertFalse(AdManager.rewardPlaying);
    }

}
