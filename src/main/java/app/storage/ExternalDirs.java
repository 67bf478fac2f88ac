/*
 * Returns the app's external cache or files directories as an array on any API level. KitKat and
 * above list every external volume. Froyo up to KitKat gives a one-element array from the
 * single-directory call. Older builds put the conventional path together by hand.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import java.io.File;

public class ExternalDirs {

    public static File[] getCacheDirs(Context context){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            return MultiDirCompat.getExternalCacheDirs(context);
        }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
            File first = SingleDirCompat.getExternalCacheDir(context);
            return new File[]{first};
        }else{
            // Example: package "com.x" gives <external storage>/Android/data/com.x/cache. On the
            // Froyo branch, the single element can be null when external storage is not available.
            File first=buildPath(Environment.getExternalStorageDirectory(),"Android", "data", context.getPackageName(), "cache");
            return new File[]{first};
        }

    }

    public static File[] getFilesDirs(Context context, String type) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            return MultiDirCompat.getExternalFilesDirs(context,type);
        }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
            File first = SingleDirCompat.getExternalFilesDir(context,type);
            return new File[]{first};
        }else {
            File first=buildPath(Environment.getExternalStorageDirectory(),"Android", "data", context.getPackageName(), "files", type);
            return new File[]{first};
        }

    }


    /* Static utility methods */

    private static File buildPath(File base, String... segments) {
        // A null base starts the path from the first segment, and null segments are skipped, so a
        // null type in getFilesDirs leaves the path ending at "files".
        File cur = base;
        for (String segment : segments) {
            if (cur == null) {
                cur = new File(segment);
            } else if (segment != null) {
                cur = new File(cur, segment);
            }
        }
        return cur;
    }

    public static int checkPermission(Context context,String permission){
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        // The check uses this process's own pid and uid, and the result is PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        int pid=Process.myPid();
        int uid=Process.myUid();
       return context.checkPermission(permission, pid, uid);
    }

}
