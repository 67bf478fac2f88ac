/*
 * Keeps a static lock flag that any code can read: screen-off sets it, user-present clears it, and
 * every action received is logged.
 */
package com.ss.lib_ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.lib_ads.utils.AdLog;

/**
 * Follows the screen: off, on, and unlocked by the user.
 */
public class LockScreenReceiver extends BroadcastReceiver {
    public static boolean screenLocked;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Screen-on alone leaves the flag set, because the keyguard can still be showing until
        // ACTION_USER_PRESENT arrives.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenLocked = true;
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            screenLocked = false;
        }
        AdLog.log("LockScreenReceiver", action + " locked=" + screenLocked);
    }
}
