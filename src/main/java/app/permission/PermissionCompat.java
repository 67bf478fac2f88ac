/*
 * Requests runtime permissions across API levels. From Marshmallow on, the request goes to
 * PermissionHelper. Below it, an Activity that implements PermissionCallback gets its result from
 * a check posted to the main thread, and any other Activity gets no result. Because it extends
 * ExternalDirs, that class's static helpers are also reachable through this class.
 */
package app.permission;

import app.storage.ExternalDirs;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class PermissionCompat extends ExternalDirs {

    public interface PermissionCallback{
        public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions,
                                               int[] grantResults);
    }

    /**
     * 申请权限
     */
    public static void requestPermissions(final Activity activity,
                                          final String[] permissions,
                                          final int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestPermissions(activity, permissions, requestCode);
        } else if (activity instanceof PermissionCallback) {
            // The result is posted rather than delivered inline, so the callback runs after
            // requestPermissions returns. Each entry is PERMISSION_GRANTED or PERMISSION_DENIED
            // according to the install-time state.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int[] grantResults = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                    }
                    ((PermissionCallback) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionHelper.shouldShowRequestPermissionRationale(activity, permission);
        }
        // Below Marshmallow there is no runtime rationale, so the result there is false.
        return false;
    }
}
