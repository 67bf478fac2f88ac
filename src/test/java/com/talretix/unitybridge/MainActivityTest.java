/*
 * Drives MainActivity, launched fresh before each test by UnityHostTestBase, through its start-up,
 * Unity text commands, ads, splash, back key and lifecycle. Time moves only when a test calls
 * idle, which runs the main looper's posted and delayed work up to that many milliseconds ahead,
 * so each assertion sits at a known offset from onCreate. Where an answer comes from another
 * thread, the test also sleeps in real time. Results are read from player prefs, Robolectric's
 * record of started activities and dialogs, the logs through logged, and state on AdsManager,
 * AdManager and the Unity player.
 */
package com.talretix.unitybridge;

import static ads.manager.AdsTestBase.findAd;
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
import android.view.KeyEvent;
import android.view.View;

import ads.manager.AdsManager;
import app.ads.AdManager;
import app.belrira.BelriRaHelper;

import com.gquan.cnslm.vivo.R;
import com.ss.fire.utils.Utils;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import timer.TaskTimer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends UnityHostTestBase {

    @Test
    public void launchStartsSdksSchedulesTasksAndPreloadsReward() throws Exception {
        // The player prefs file is the package name plus .v2.playerprefs; both language keys must
        // read ChineseSimplified after launch.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0);
        assertEquals("ChineseSimplified", prefs.getString("LeanLocalization.CurrentLanguage", null));
        assertEquals("ChineseSimplified", prefs.getString("UserLanguage", null));
        assertEquals(MainActivity.class.getName(), Utils.getCurrentActivity());
        assertTrue(AdsManager.getInstance().isInitialized());
        assertTrue(AdsManager.getInstance().isPlatformLoaded());
        // Launch must have scheduled the TaskTimer tasks apad and asb.
        assertNotNull(TaskTimer.find("apad"));
        assertNotNull(TaskTimer.find("asb"));
        // The vivo login runs from a timer thread after its delay and answers on the main thread.
        for (int i = 0; i < 40 && !BelriRaHelper.isLoggedIn(); i++) {
            Thread.sleep(100);
            idle(10);
        }
        assertTrue(BelriRaHelper.isLoggedIn());

        // After 3.1 s more the banner close is logged but the reward is not ready yet; it must be
        // ready after another 3 s.
        idle(3100);
        assertTrue(logged("VivoProvider", "banner closed interaction_102"));
        assertFalse(AdsManager.getInstance().isAdReady("reward"));
        idle(3000);
        assertTrue(AdsManager.getInstance().isAdReady("reward"));
        // Umeng started with its asms module and the privacy grant: no error, initialised.
        assertFalse(logged("UMConfigure", ""));
        assertTrue(UMConfigure.getInitStatus());
    }

    @Test
    public void unityTextCommandsOpenTheirPages() {
        // Each command needs idle(10) before its started activity can be read: OpenPrivacy opens
        // privacy_url with ACTION_VIEW, OpenRewardProb opens reward_prob_url, and an unknown
        // command starts nothing and is logged under xnative.
        activity.onJniCall("OpenPrivacy");
        idle(10);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_url), privacy.getDataString());
        activity.onJniCall("OpenRewardProb");
        idle(10);
        assertEquals(activity.getString(R.string.reward_prob_url), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onJniCall("Something");
        idle(10);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("xnative", "Something"));
    }

    @Test
    public void interstitialShowsOnceWithinItsIntervalAndApadAsksOnItsOwn() {
        idle(130_000); // the apad task's first run, at 2 min
        // The dialog left showing is taken as the interstitial; dismissing it must clear
        // AdManager.interstitialShowing.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AdManager.interstitialShowing);
        ShadowDialog.getLatestDialog().dismiss();
        idle(10);
        assertFalse(AdManager.interstitialShowing);

        // Resetting clears the latest dialog, so null afterwards shows the second request opened
        // none and was refused, which is logged with nInteractionLastTime.
        ShadowDialog.reset();
        AdManager.showInteractionAd();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(logged("GameApp", "ShowInteractionAd nInteractionLastTime"));
    }

    @Test
    public void splashShowsAfterOneSecondOnlyWhenSwitchedOn() {
        // The splash view splash_105 must be absent at 0.9 s, present at 1.3 s and gone again 4 s
        // later.
        MainActivity.ShowSplash();
        idle(900);
        View content = activity.findViewById(android.R.id.content);
        assertNull(findAd(content, "splash_105"));
        idle(400);
        assertNotNull(findAd(content, "splash_105"));
        idle(4000);
        assertNull(findAd(content, "splash_105"));

        // An activity whose splash_enabled reads false switches the splash off.
        Activity off = Robolectric.buildActivity(SplashOffActivity.class).create().get();
        // Utils.Init makes the new activity current, so ShowSplash reads the splash switch from
        // its Resources and must add no splash within 2 s.
        Utils.Init(off);
        MainActivity.ShowSplash();
        idle(2000);
        assertNull(findAd(content, "splash_105"));
    }

    /**
     * Its Resources share the base assets, metrics and configuration, answer false for
     * R.bool.splash_enabled and pass every other boolean id to the base.
     */
    public static class SplashOffActivity extends Activity {
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    return id != R.bool.splash_enabled && super.getBoolean(id);
                }
            };
        }
    }

    @Test
    public void backReachesUnityAndOpensTheExitDialog() {
        idle(4000); // keys are enabled 4 s after onCreate
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown must report the key handled and pass the same KeyEvent to the Unity player;
        // the exit dialog appears within 600 ms, its negative button leaves the activity running,
        // and the positive button in the dialog opened by onBackPressed finishes it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(MainActivity.sUnityPlayer.injectedEvents.contains(back));
        idle(600);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle(600);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardWithNoAdAndNoVideoCallbackIsRefusedQuietly() {
        // With no video callback and the reward off, the request must only log ShowRewardVideo:
        // false; the reward is switched back on before the check so the shared AdsManager is left
        // as it was found.
        AdManager.setVideoCallback(null);
        AdsManager.getInstance().setAdEnabled("reward", false);
        AdManager.showRewardVideo("reward");
        idle(10);
        AdsManager.getInstance().setAdEnabled("reward", true);
        assertTrue(logged("GameApp", "ShowRewardVideo: false"));
    }

    @Test
    public void pauseAndResumeReachTheUnityPlayer() {
        // The Unity player's resumed flag must follow the controller's pause and resume.
        assertTrue(MainActivity.sUnityPlayer.resumed);
        controller.pause();
        assertFalse(MainActivity.sUnityPlayer.resumed);
        controller.resume();
        assertTrue(MainActivity.sUnityPlayer.resumed);
    }
}
