package com.ss.fire.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.gquan.cnslm.vivo.R;

/**
 * Opens the pages Unity asks for in a browser, from the Unity activity. The addresses are string
 * resources.
 */
public class PageLauncher {
    public static void openPrivacy() {
        open(R.string.privacy_url);
    }

    public static void openRewardProb() {
        open(R.string.reward_prob_url);
    }

    private static void open(int urlRes) {
        Activity activity = Utils.getUnityActivity();
        String url = activity.getString(urlRes);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Utils.i("no browser for " + url);
        }
    }
}
