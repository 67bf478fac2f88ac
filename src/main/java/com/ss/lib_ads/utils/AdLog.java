/*
 * Every method writes at info level except d and debug, which are gated by the debug flag, and
 * error, which uses Log.e. log(msg) and print(msg) both use the fixed tag.
 */
package com.ss.lib_ads.utils;

import android.util.Log;

/**
 * The ad library's log. Debug lines are written only in debug mode.
 */
public class AdLog {
    private static final String TAG = "AdLog";
    /**
     * Starts false, so debug output stays off until setDebug(true) is called.
     */
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
