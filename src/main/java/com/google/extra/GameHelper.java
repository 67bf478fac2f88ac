package com.google.extra;

import android.app.Activity;

/**
 * Keeps the game's activity.
 */
public class GameHelper {
    private static final GameHelper instance = new GameHelper();
    private Activity activity;

    public static GameHelper getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
