// Stand-in for the bytedance SDK's logger class "em" (only the member this app calls): dd logs an
// error-level line through android.util.Log.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public final class em {

    public static void dd(String tag, String msg) {
        Log.e(tag, msg);
    }
}
