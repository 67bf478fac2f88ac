package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

/**
 * Runtime-permission calls of the platform, available from Marshmallow. PermissionCompat checks the
 * API level before using them.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionHelper {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
