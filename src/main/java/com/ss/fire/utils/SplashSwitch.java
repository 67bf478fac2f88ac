package com.ss.fire.utils;

import com.gquan.cnslm.vivo.R;

/**
 * The splash switch: the bool resource splash_enabled.
 */
public class SplashSwitch {
    public static boolean isSplashEnabled() {
        return Utils.getUnityActivity().getResources().getBoolean(R.bool.splash_enabled);
    }
}
