// Stand-in for the vivo union SDK (the vivo account sign-in service, which is not rebuilt here).
// Login answers through the registered account callback on the main thread, as a signed-in guest
// account of this device; the exit call asks in a confirm/cancel dialog.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class VivoUnionSDK {
    private static VivoAccountCallback accountCallback;
    private static boolean privacyAgreed;
    private static String openId;

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /** Answers on the main thread: cancelled until the privacy terms are agreed, else signed in. */
    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (!privacyAgreed) {
                    callback.onVivoAccountLoginCancel();
                    return;
                }
                if (openId == null) {
                    openId = UUID.randomUUID().toString();
                }
                callback.onVivoAccountLogin("guest", openId, UUID.randomUUID().toString());
            }
        });
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onExitCancel())
                .setCancelable(false)
                .show();
    }
}
