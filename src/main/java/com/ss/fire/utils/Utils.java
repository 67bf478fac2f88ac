package com.ss.fire.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import tracker.ActivityTracker;

/**
 * The app's log, the Unity activity and the main thread.
 */
public class Utils {
    private static final String TAG = "GameApp";
    private static Activity unityActivity;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void Init(Activity activity) {
        unityActivity = activity;
    }

    public static Activity getUnityActivity() {
        return unityActivity;
    }

    /** The class name of the resumed activity, or "" when there is none. */
    public static String getCurrentActivity() {
        Activity current = ActivityTracker.getCurrent();
        return current != null ? current.getClass().getName() : "";
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /** Runs now when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
