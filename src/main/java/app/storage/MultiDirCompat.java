/*
 * Thin forwarders to Context's plural external-directory calls, which exist only from KitKat;
 * ExternalDirs calls them only on that level or above.
 */
package app.storage;

import android.content.Context;

import java.io.File;

public class MultiDirCompat {

    public static File[] getExternalCacheDirs(Context context){
        return context.getExternalCacheDirs();
    }

    public static File[] getExternalFilesDirs(Context context,String type) {
        return context.getExternalFilesDirs(type);
    }
}
