/*
 * Thin forwarders to Context's single external-directory calls, available from Froyo; each may
 * return null when external storage is not available.
 */
package app.storage;

import android.content.Context;

import java.io.File;

public class SingleDirCompat {

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static File getExternalFilesDir(Context context,String type) {
       return context.getExternalFilesDir(type);
    }
}
