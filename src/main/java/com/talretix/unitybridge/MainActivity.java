/*
 * Hosts the Unity player and routes calls between it, native code and the channel ad and SDK
 * layers. onCreate first hands the activity to native code and publishes it through static fields.
 * It then forces the Unity prefs language, starts SDK and timer setup, and schedules delayed
 * steps: the video callback after 1 s, the reward preload check after 2 s, and key handling after
 * 4 s. Strings from native code go through onJniCall and are handled on the main thread by
 * callJava. Rewarded results arrive through the callback set in init and are replayed to the Unity
 * rewarded listener.
 */
package com.talretix.unitybridge;

import app.ads.AdManager;

import ads.manager.AdsManager;

import callback.VideoCallback;

import sdkinit.SdkInitializer;

import timer.TaskTimer;

import tracker.ActivityTracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.google.extra.GameHelper;
import com.ironsource.unity.androidbridge.UnityLevelPlayRewardedVideoListener;
import com.ss.fire.utils.AppStartup;
import com.ss.fire.utils.PageLauncher;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.utils.AdLog;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
        implements JniBridge {
    /**
     * Message code that handleMessage treats as a native string to pass to callJava.
     */
    public final static int HANDLER_MSG_CALLJAVA = 1000;
    private static final String TAG = "MainActivity.Unity";

    /**
     * Static handle set in onCreate and used by GetInstance and exitGame; null before onCreate.
     */
    public static MainActivity activity = null;
    /**
     * Bound to the main looper, so messages sent from any thread, including native callers of
     * onJniCall, are handled on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_CALLJAVA:
                    String text = (String) msg.obj;
                    callJava(text);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Stays false for about 4 seconds after onCreate; meanwhile onKeyUp and onKeyDown return false
     * without forwarding events to Unity.
     */
    public boolean keyEnabled = false;
    public static UnityPlayer sUnityPlayer = null;
    /**
     * Guards preloadAd so its delayed banner close and reward preload are scheduled only once per
     * process.
     */
    public static boolean sInit = false;
    public native void registerCallBack(Object obj);
    /**
     * Unity rewarded listener set by setUnityCallBack; while it is null, onChannelRewarded only
     * logs.
     */
    public UnityLevelPlayRewardedVideoListener mUnityCallBack = null;
    public static MainActivity GetInstance() {
        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, which the Unity base onCreate
        // does, so this precedes super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

       // Native method: the library defining it must already be loaded, or this call throws
       // UnsatisfiedLinkError.
       registerCallBack(this);

        // Set after super.onCreate so mUnityPlayer exists when copied into sUnityPlayer, which
        // ShowSplash posts to.
        activity = this;
        sUnityPlayer = this.mUnityPlayer;

        setPrefabs();

        Utils.i( "MainActivity onCreate");
        ActivityTracker.attach(this);

        // Posted to the Unity player view, so init and setKeyEnable run on the UI thread after
        // their delays.
        mUnityPlayer.postDelayed(new Runnable() {
            public void run() {
                init();
            }
        }, 1000);

        mUnityPlayer.postDelayed(new Runnable() {
            public void run() {
                setKeyEnable();
            }
        }, 4000);

        Utils.Init(this);
        GameHelper.getInstance().init(this);

        AppStartup.run();
        SdkInitializer.init(this);
        // Both tasks are registered with schedule before TaskTimer.start receives this activity;
        // only the apad task sets timeout and lastRunTime.
        TaskTimer.Task apadTask = new TaskTimer.Task();
        apadTask.interval = 120000;
        apadTask.repeatCount = -1;
        apadTask.timeout = 300000;
        apadTask.lastRunTime = 0L;
        apadTask.name = "apad";
        TaskTimer.schedule(apadTask, 120000L);
        TaskTimer.Task asbTask = new TaskTimer.Task();
        asbTask.interval = 10000;
        asbTask.repeatCount = -1;
        asbTask.name = "asb";
        TaskTimer.schedule(asbTask, 5000L);
        TaskTimer.start(this);
        // Handler() binds to the current thread's looper, the main thread here. If the ad manager
        // is not initialized after 2 seconds, preloading is skipped and nothing here retries it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdsManager.getInstance().isInitialized()) {
                    preloadAd(MainActivity.this);
                }
            }
        }, 2000);
    }

    public void onJniCall(String text) {

        // Posting rather than calling callJava directly moves the work from the calling thread
        // onto the main thread.
        Message msg = new Message();
        msg.what = HANDLER_MSG_CALLJAVA;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    /**
     * Needs sUnityPlayer from onCreate, otherwise this throws NullPointerException. One second
     * later the splash shows only if the current activity is this class or the launch activity.
     */
    public static void ShowSplash(){
        sUnityPlayer.postDelayed(new Runnable() {
            public void run() {
                if(Utils.getCurrentActivity().equals("com.talretix.unitybridge.MainActivity") || Utils.getCurrentActivity().equals("com.ss.fire.activitys.LaunchActivity"))
                    AdManager.showSplash();
            }
        }, 1000);
    }

    /**
     * Matching is exact and case-sensitive; any other string is only logged.
     */
    private void callJava(String text) {
        AdLog.log("xnative", text);
        if(TextUtils.equals(text, "OpenPrivacy")) {
            PageLauncher.openPrivacy();
        }else if(TextUtils.equals(text, "OpenRewardProb")) {
            PageLauncher.openRewardProb();
        }
    }

    /**
     * Needs activity to be set. After 500 ms, confirming the vivo exit dialog finishes the
     * activity and kills the process; cancelling leaves the game running.
     */
    public static void exitGame() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public final void run() {
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        VivoUnionSDK.exit(activity, new VivoExitCallback() {
                            @Override
                            public void onExitConfirm() {
                                activity.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                            @Override
                            public void onExitCancel() {

                            }
                        });
                    }
                });
            }
        }, 500L);
    }

    public static void preloadAd(final Context context) {
        // The flag is set before scheduling, so a second call returns at once even if the first
        // call's posts have not run yet.
        if (sInit) return;
        sInit = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The interaction banner is closed after 1 s, and the reward ad is preloaded after
                // 3 s with both extra arguments 0.
                AdsManager.getInstance().closeBannerAd("interaction", context);
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Utils.i("preloadRewardAd");
                AdsManager.getInstance().preloadAd("reward", context, 0, 0);
            }
        }, 3000);
    }

    public void AdResultCallUnity(boolean success, String entrySource){
        Utils.i("AdResultCallUnity(" + success+ "," + entrySource + ")");
        // Only the "reward" scene reaches Unity; results for any other scene are logged and
        // dropped.
        switch (entrySource) {
            case "reward":
                onChannelRewarded(success);
                break;
        }
    }

    public void init() {
        // Replaces any callback previously set on AdManager; onError, onClick and onShow do
        // nothing, so only onResult drives Unity.
        AdManager.setVideoCallback(new VideoCallback() {
            public void onError(String scene) {
            }

            @Override
            public void onResult(boolean rewarded, String scene) {
                if (rewarded) {
                    MainActivity.this.AdResultCallUnity(true, scene);
                } else {
                    MainActivity.this.AdResultCallUnity(false, scene);
                }
            }

            @Override
            public void onClick(String scene) {
            }

            @Override
            public void onShow(String scene) {
            }
        });
    }

    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.resume();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Unlike onResume and onPause, this has no null check on mUnityPlayer.
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public void onRestart() {
        super.onRestart();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.pause();
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false while disabled leaves the event unhandled by both Unity and the
        // activity.
        if(!keyEnabled) return false;
        mUnityPlayer.injectEvent(event);
        return super.onKeyUp(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!keyEnabled) return false;
        this.mUnityPlayer.injectEvent(event);
        // Back is forwarded to Unity before exitGame opens the exit dialog; HOME is reported as
        // handled whatever super returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return false;
        }
    }

    public void onBackPressed() {
        Utils.i( "onBackPressed");
        // Opens the same exit dialog as the back key path in onKeyDown.
        exitGame();
    }

    public void setKeyEnable() {
        keyEnabled = true;
    }

    public void setPrefabs() {
        try {
            // The prefs name is the package name plus ".v2.playerprefs", the file Unity
            // PlayerPrefs uses on Android, so both keys reach the game's saved settings.
            String pkg = this.getPackageName();
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(pkg)) {
                sb.append(pkg);
                sb.append(".v2.playerprefs");
            }
            String prePath = sb.toString();
            SharedPreferences sp = super.getSharedPreferences(prePath, MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // Both language keys are overwritten on every onCreate; commit writes synchronously on
            // the main thread.
            edit.putString("LeanLocalization.CurrentLanguage", "ChineseSimplified");
            edit.putString("UserLanguage", "ChineseSimplified");
            edit.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setUnityCallBack(UnityLevelPlayRewardedVideoListener unityCallBack) {
        Utils.i( "setUnityCallBack");
        mUnityCallBack = unityCallBack;
    }

    public void onChannelRewarded(boolean success){
        if(mUnityCallBack != null) {
            if(success){
                Map<String, Object> params = new HashMap<String, Object>();

                // Placement fields are fixed strings, so every channel reward sends Unity the same
                // JSON payload.
                params.put("placement_id", "0");
                params.put("placement_name", "DefaultRewardedVideo");
                params.put("placement_reward_amount", "1");
                params.put("placement_reward_name", "Virtual Item");
                String msg = new JSONObject(params).toString();

                // Opened, rewarded and closed are sent back to back so the Unity side sees a full
                // rewarded session for one channel result.
                mUnityCallBack.onAdOpened("");
                mUnityCallBack.onAdRewarded(msg, "");
                mUnityCallBack.onAdClosed("");
                Utils.i( "onChannelRewarded(" + msg + ")");
            }else{
                // An unrewarded result is reported as a show failure with message "error", with no
                // close event.
                mUnityCallBack.onAdShowFailed("", "error");
            }
        }else{
            Utils.i( "onChannelRewarded callback is null");
        }
    }
}
