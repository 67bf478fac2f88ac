package app.bitmap;

/**
 * Told when a {@link BitmapEntry} gets its bitmap. Called on the main thread: a load on the worker
 * thread hands the bitmap over through a release posted to the main looper.
 */
public interface BitmapCallback {
    void onBitmapLoaded(BitmapEntry entry);
}
