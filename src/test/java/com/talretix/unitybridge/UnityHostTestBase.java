/*
 * Base for tests that need a running MainActivity. Before each test it resets MainActivity.sInit,
 * turns ad fill on in VivoAdManager and builds the activity through setup. It then installs a
 * listener that appends one word per Unity event to unity, in arrival order. Subclasses advance
 * time with idle and search the logs with logged.
 */
package com.talretix.unitybridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.unity.androidbridge.UnityLevelPlayRewardedVideoListener;
import com.vivo.mobilead.manager.VivoAdManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** MainActivity launched with a Unity listener that records what it gets. */
public abstract class UnityHostTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected final List<String> unity = new ArrayList<>();

    @Before
    public void launch() {
        // sInit is static, so without this reset a value left by an earlier test would carry into
        // this launch.
        MainActivity.sInit = false;
        VivoAdManager.getInstance().setFill(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.setUnityCallBack(new UnityLevelPlayRewardedVideoListener() {
            public void onAdOpened(String info) { unity.add("opened"); }
            // A rewarded event records its placement after the word rewarded, which tests cut off
            // and parse as JSON.
            public void onAdRewarded(String placement, String info) { unity.add("rewarded " + placement); }
            public void onAdClosed(String info) { unity.add("closed"); }
            public void onAdShowFailed(String error, String info) { unity.add("failed"); }
        });
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * True when any message logged under tag contains text; an empty text matches any message, so
     * it then means the tag logged at all.
     */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
