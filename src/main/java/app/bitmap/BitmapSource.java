package app.bitmap;

import android.graphics.Bitmap;

/**
 * Public, read‑only view of a bitmap provider.
 */
public interface BitmapSource
{


    /**
     * Obtains a Bitmap by the path, scale and mode
     *
     * @param path      The resource path to load
     * @param scale     The bitmap scale
     * @param mode      The bitmap mode to control loading
     * @return          Bitmap object or null
     */
    public Bitmap getBitmap(String path, float scale, int mode);


    /**
     * Registers a callback for the bitmap under a path and scale
     *
     * @param path           The path of the bitmap resource
     * @param scale          The bitmap scale
     * @param cb             Callback for the bitmap
     */
    public void requestBitmap(String path, float scale, BitmapCallback cb);


    /**
     * Status and load count are looked up by the same path and scale pair that getBitmap takes.
     */
    public int getStatus(String path, float scale);


    public int getLoadCount(String path, float scale);

    public void release(String path, float scale, boolean refresh);
}
