package app.bitmap;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One cached bitmap of {@link BitmapManager}, keyed by path and scale. The callbacks added here wait
 * for the bitmap; the ref count is the number still waiting.
 */
public class BitmapEntry {

    public final String path;
    public final float scale;

    private volatile Bitmap bitmap;
    private volatile boolean loading;
    private int width;
    private int height;
    private final ArrayList<BitmapCallback> callbacks = new ArrayList<BitmapCallback>();

    public BitmapEntry(String path, float scale) {
        this.path = path;
        this.scale = scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stores the loaded bitmap; the waiting callbacks are told by the next {@link #release}. */
    public synchronized void setBitmap(Bitmap b) {
        bitmap = b;
        loading = false;
    }

    /** True once the size is recorded for a load, until the bitmap arrives or the entry is reset. */
    public boolean isLoading() {
        return loading;
    }

    public synchronized void setSize(int w, int h) {
        width = w;
        height = h;
        loading = true;
    }

    /** The bitmap's width once loaded, else the recorded one. */
    public synchronized int getWidth() {
        Bitmap b = bitmap;
        return b != null ? b.getWidth() : width;
    }

    public synchronized int getHeight() {
        Bitmap b = bitmap;
        return b != null ? b.getHeight() : height;
    }

    public synchronized int getRefCount() {
        return callbacks.size();
    }

    /**
     * Adds a callback to be told when the bitmap arrives. If the entry already has its bitmap, the
     * callback is called at once on the calling thread and not kept.
     */
    public void addCallback(BitmapCallback cb) {
        synchronized (this) {
            if (bitmap == null) {
                if (!callbacks.contains(cb)) callbacks.add(cb);
                return;
            }
        }
        cb.onBitmapLoaded(this);
    }

    /**
     * Hands the bitmap to the waiting callbacks and lets them go. Without a bitmap the callbacks keep
     * waiting, unless force lets them go too. Called on the main thread.
     */
    public void release(boolean force) {
        ArrayList<BitmapCallback> told;
        synchronized (this) {
            if (bitmap == null && !force) return;
            told = bitmap != null ? new ArrayList<BitmapCallback>(callbacks) : null;
            callbacks.clear();
        }
        if (told == null) return;
        for (BitmapCallback cb : told) cb.onBitmapLoaded(this);
    }

    /** Drops the bitmap and the recorded size, so the next request loads it again. */
    public synchronized void reset() {
        bitmap = null;
        loading = false;
        width = 0;
        height = 0;
    }
}
