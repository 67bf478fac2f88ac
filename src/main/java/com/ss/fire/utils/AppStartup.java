package com.ss.fire.utils;

import android.app.Activity;

import app.belrira.BelriRaHelper;

/**
 * The vivo account start on the Unity activity: privacy agreed, then login.
 */
public class AppStartup {
    public static final long LOGIN_DELAY_MS = 1000;

    public static void run() {
        Activity activity = Utils.getUnityActivity();
        BelriRaHelper.notifyPrivacyAgreed(activity);
        BelriRaHelper.login(activity, LOGIN_DELAY_MS, new BelriRaHelper.LoginSuccessCallback() {
            @Override
            public void onSuccess(String account) {
                Utils.i("vivo login done");
            }
        });
    }
}
