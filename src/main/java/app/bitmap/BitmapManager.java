/*
 * Caches decoded bitmaps per path-and-scale key and decides, for each request, whether to return
 * only what is cached, queue work on a background HandlerThread, or decode on the caller's thread.
 * getBitmap looks up or creates a BitmapEntry through getEntry, sizes it from the image bounds or
 * the screen size, records it in pendingEntries and entrySizes, then hands it to queueTask or
 * loadFromResource. LoadHandler runs queued messages on the worker thread and, after a decode,
 * posts releaseEntry back to the main looper. Manager fields shared across threads are touched
 * under the manager's monitor, while LoadHandler's delay state uses the handler's own monitor.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bitmap cache keyed by path and scale, with a background loader thread.
 */
public class BitmapManager {

    /* ----------------------------------------------------------- */
    /*  Internal data structures                                   */
    /* ----------------------------------------------------------- */
    public HashMap<String, BitmapEntry> entries = new HashMap<String, BitmapEntry>();
    /**
     * Resolves a path before each decode; trimCache and destroy clear it.
     */
    public FileLoader fileLoader  = new FileLoader();
    /**
     * Set to null by destroy, after which loadFromResource returns null.
     */
    public ResourceLoader resourceLoader = new ResourceLoader();

    /* ─── background worker ─── */
    public LoadHandler handler;
    /**
     * Started by the constructor; its looper backs the LoadHandler that queueTask and
     * scheduleDelay create on first use.
     */
    public HandlerThread thread;
    /**
     * Receives the postRelease runnables, so releaseEntry runs on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /* ─── priority / throttling ──────────────────────────────────────────── */
    public int priority = 1;
    /**
     * Entries sized by getBitmap, each added at most once because of the entrySizes key check;
     * resetPendingEntries walks this list.
     */
    public ArrayList<BitmapEntry> pendingEntries   = new ArrayList<BitmapEntry>();
    /**
     * Maps an entry to four times its width times height; its keys are the check that keeps an
     * entry from entering pendingEntries twice.
     */
    public HashMap<BitmapEntry, Long> entrySizes = new HashMap<BitmapEntry, Long>();

    /* ─── screen metrics & mode limits ───────────────────────────────────── */
    public int screenWidth= -1;
    public int screenHeight= -1;
    /**
     * getBitmap clamps the requested mode into [minMode, maxMode], so 7 becomes 4 and -2 becomes
     * 0.
     */
    public int maxMode = 4;
    public int minMode = 0;
    public boolean throttled= false;
    /**
     * Starts at -1 so the first getBitmap call raises it to 0; with throttled set and priority 1,
     * only that first call (0 < 1) is forced to a blocking load.
     */
    public int requestCount= -1;

    /* ─── lifecycle ───────────────────────────────────────────────────────── */
    public boolean destroyed   = false;
    /**
     * When false, queueTask returns after creating the handler and sends nothing.
     */
    public boolean cacheEnabled = true;

    /* --------------------------------------------------------------------- */
    /*  Construction                                                         */
    /* --------------------------------------------------------------------- */
    public BitmapManager()
    {
        // The worker thread must exist before queueTask or scheduleDelay ask it for a looper.
        startThread();
    }

    /* --------------------------------------------------------------------- */
    /*  Public tuning knobs                                                  */
    /* --------------------------------------------------------------------- */

    /** Number of requests that are loaded immediately while throttled. */
    public synchronized void setPriority(int n)      { priority = n; }

    /* --------------------------------------------------------------------- */
    /*  Bitmap access                                                        */
    /* --------------------------------------------------------------------- */
    /**
     * Returns the bitmap for a path and scale, loading it according to the mode.<br/>
     * The mode is clamped to [minMode, maxMode]; 0 only returns a cached bitmap,
     * 2 and 3 queue a background load and 4 decodes on the calling thread.
     * The returned {@link Bitmap} <em>may be null</em>.
     *
     * @param path  File path of the image.
     * @param scale Scale of the image, -1f for the screen size.
     * @param mode  Loading mode.
     * @return      A decoded {@code Bitmap} or {@code null} if not yet available.
     */
    public Bitmap getBitmap(String path, float scale, int mode)
    {
        int effectiveMode = mode;

        /* clamp mode */
        synchronized (this)
        {
            // Incremented under the lock so concurrent callers each see a distinct count in the
            // throttle check below.
            requestCount++;

            if (mode > maxMode) effectiveMode= maxMode;
            else if (mode < minMode) effectiveMode= minMode;

            if (throttled)
            {
                // Throttling overrides the clamped mode, so even a mode-0 request can become a
                // blocking load.
                if (requestCount < priority) effectiveMode= 4;
            }
        }

        /* fast path */
        BitmapEntry entry= getEntry(path, scale, true);
        Bitmap bmp= entry.getBitmap();
        // A cached bitmap short-circuits every mode; mode 0 never loads and may return null.
        if (bmp != null || effectiveMode == 0) return bmp;

        try
        {
            // Sizing is skipped for blocking loads and for entries already loading; any exception
            // here is swallowed and the request still reaches the mode dispatch.
            if (effectiveMode != 4 && !entry.isLoading())
            {
                // Decodes only the header, so outWidth and outHeight hold the file's dimensions
                // without allocating pixels.
                BitmapFactory.Options opts= readBounds(path);

                // Scale -1 sizes the entry to the cached screen size instead of the image.
                if (scale == -1f)
                {
                    int w; int h;
                    synchronized(this)
                    {
                        w= screenWidth;
                        h= screenHeight;
                    }

                    entry.setSize(w, h);
                }
                else
                {
                    // Rounds to the nearest pixel: outWidth 101 at scale 0.5 gives 50.5 + 0.5 =
                    // 51.
                    entry.setSize((int)(opts.outWidth*scale + 0.5f),
                                  (int)(opts.outHeight*scale + 0.5f));
                }

                long size= entry.getWidth() * entry.getHeight();
                synchronized(this)
                {
                    // Registers each entry once; repeated requests for the same entry leave both
                    // collections unchanged.
                    if (!entrySizes.containsKey(entry))
                    {
                        entrySizes.put(entry, size*4);
                        pendingEntries.add(entry);
                    }
                }
            }

        }
        catch(Exception ex)
        {
        }

        /* delegate according to mode */
        try
        {
            // Mode 2 queues a what-0 message, which only resolves the file; mode 3 queues a what-1
            // message, which decodes the bitmap on the worker.
            if (effectiveMode == 2)
            {
                queueTask(entry, true);
            }
            else if (effectiveMode == 3)
            {
                queueTask(entry, false);
            }
        }
        catch(Exception e)
        {
            /* eat any exception */
        }

        // Decodes on the calling thread, stores the result, registers the entry if new and posts a
        // forced release to the main thread.
        if (effectiveMode == 4) // blocking load
        {
            Bitmap b = loadFromResource(path, scale);
            if (b != null) {
                entry.setBitmap(b);
                long size= entry.getWidth()*entry.getHeight();
                synchronized(this)
                {
                    if(!entrySizes.containsKey(entry))
                    {
                        entrySizes.put(entry, size*4);
                        pendingEntries.add(entry);
                    }

                }
                postRelease(path, scale, true);
            }
        }

        /* return the latest bitmap, even after the modes above */
        return entry.getBitmap();
    }

    /**
     * Creates the entry if needed and attaches the callback; nothing here starts a load.
     */
    public void requestBitmap(String path, float scale, BitmapCallback cb)
    {
        getEntry(path, scale, true).addCallback(cb);
    }
    public final BitmapFactory.Options readBounds(String path)
    {
        /* Probe the image size only */
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds= true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    public final synchronized void flushPending()
    {

    }


    /* --------------------------------------------------------------------- */
    /*  Screen metrics & lifecycle                                           */
    /* --------------------------------------------------------------------- */

    /** Update cached display size (used by {@link ResourceLoader}). */
    public synchronized void setScreenSize(int w, int h)
    {
        // A 480 by 853 size is stored as 480 by 854; every other size is stored as given.
        if (w == 480 && h == 853) h= 854;
        screenWidth= w;
        screenHeight= h;
    }

    /** Makes the background handler wait {@code delayMs} before its next message. */
    public synchronized void scheduleDelay(long delayMs)
    {
        // Builds the handler on the worker looper if none exists yet, so a delay can be set before
        // any load is queued.
        if (handler == null) handler = new LoadHandler(thread.getLooper());
        handler.scheduleDelay(delayMs);
    }


    public final synchronized void queueTask(BitmapEntry entry, boolean encodedOnly)
    {
        if (handler == null) handler = new LoadHandler(thread.getLooper());
        if (!cacheEnabled) return;

        // LoadHandler.handleMessage branches on this value: 0 only resolves the file, 1 decodes
        // it.
        int what = encodedOnly ?0 :1;
        // The same entry with the same what already waiting in the queue is not sent again.
        if (handler.hasMessages(what, entry)) return;
        Message m = handler.obtainMessage(what, entry);
        handler.sendMessage(m);
    }

    // Returns or optionally creates a new entry

    public final synchronized BitmapEntry getEntry(String path, float scale, boolean create)
    {
        // Path and scale together form the key, so one path at two scales gives two entries, e.g.
        // /a.png at 1.0 becomes /a.png_1.0.
        String key= buildKey(path, scale);
        BitmapEntry entry= entries.get(key);

        // With create false a missing key yields null, which releaseEntry relies on so releasing
        // never builds entries.
        if (create && entry == null)
        {
            entry= new BitmapEntry(path, scale);
            entries.put(key, entry);
        }

        return entry;
    }

    public final void startThread()
    {
        thread = new HandlerThread("BitmapManager", -1);
        thread.start();
    }

    // Wakes any waiters on the LoadHandler
    public synchronized void wakeHandler()
    {
        // Does nothing until a handler exists; otherwise ends a pending delay wait early.
        if (handler == null) return;
        handler.wakeUp();
    }

    // Safe, blocking load from resource, never throws
    public final Bitmap loadFromResource(String path, float scale)
    {
        // Screen size is passed as 0 by 0 unless scale is -1.
        int screenW= 0, screenH= 0;
        if (scale == -1f)
        { synchronized(this)
            {
                screenW= screenWidth;
                screenH= screenHeight;
            }
        }

        try
        {
            return (resourceLoader != null) ? resourceLoader.load(path, scale, screenW, screenH, fileLoader.resolve(path)) : null;
        }
        catch(Throwable ex) // includes OutOfMemoryError
        {
            // Catching Throwable turns decode failures and OutOfMemoryError into a null result, so
            // callers only need a null check.
            return null;
        }
    }

    // Releases a bitmap
    public final void releaseEntry(String path, float scale, boolean forceMemRelease)
    {
        // Returns without action after destroy, for unknown keys, and for entries whose reference
        // count is already zero.
        if (destroyed) return;
        BitmapEntry entry= getEntry(path, scale, false); // don't construct new
        if (entry == null) return;
        if (entry.getRefCount() == 0) return;
        entry.release(forceMemRelease);
    }

    // Clears the file loader's data
    public synchronized void trimCache()
    {
        pauseWork();
        fileLoader.clear();
    }

    // Completely tear down
    public synchronized void destroy()
    {
        // Set first so postRelease, releaseEntry and the steps below see the manager as destroyed.
        destroyed= true;

        // Stops the worker's message handling before the entries it may touch are cleared.
        stopHandler();
        // Since destroyed is already true, the releases this posts return at once; only each
        // entry's reset takes effect.
        resetPendingEntries();
        trimCache();
        // Ends the worker looper; messages still queued after quit are not delivered.
        thread.quit();
        flushPending();
        entries.clear();
        fileLoader.clear();
        resourceLoader= null;
        pendingEntries.clear();
        entrySizes.clear();
    }

    // Looks up an entry without creating it
    public synchronized BitmapEntry findEntry(String path, float scale)
    {
        String key= buildKey(path, scale);
        return entries.get(key);
    }

    /**
     * Defers releaseEntry to the main looper; the destroyed checks here and in releaseEntry cover
     * destroy running before or after the post.
     */
    public final void postRelease(final String path, final float scale, final boolean forceMemRelease)
    {
        if (destroyed) return;

        mainHandler.post(new Runnable()
        { @Override public void run()
            {
                releaseEntry(path, scale, forceMemRelease);
            }
        });
    }

    /**
     * Scale is appended in Float's string form, so -1f yields the suffix _-1.0.
     */
    public String buildKey(String path, float scale)
    { return path + "_" + scale; }

    /* --------------------------------------------------------------------- */
    /*  Background loader thread                                             */
    /* --------------------------------------------------------------------- */

    public class LoadHandler extends Handler
    {
        /**
         * Volatile because quit sets it from another thread while handleMessage reads it on the
         * worker.
         */
        public volatile boolean quitting= false;
        public volatile boolean delayPending= false;
        public volatile long delayMillis= 0L;

        public LoadHandler(Looper lp)
        { super(lp); }
        /**
         * Clears the delay and notifies a worker blocked in the wait inside handleMessage.
         */
        public synchronized void wakeUp()
        {
            delayPending= false;
            notify();
        }

        /**
         * Only records the delay; it is applied at the start of the next message handled.
         */
        public synchronized void scheduleDelay(long ms)
        {
            delayPending= true;
            delayMillis= ms;
        }

        public synchronized void quit(boolean quit)
        {
            quitting= quit;
            wakeUp();
            // Only what-0 messages are removed; queued what-1 messages still arrive and return
            // through the quitting check.
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (quitting) return;
            synchronized (this)
            {
                // wait releases this monitor so wakeUp can enter and notify; a delay of 0 waits
                // until notified.
                if (delayPending)
                {
                    try { wait(delayMillis);}
                    catch (InterruptedException ignored) {}

                    delayPending= false;
                }
            }

            // Checked again because quit may have been called during the wait.
            if (quitting) return;
            BitmapEntry entry= (BitmapEntry) msg.obj;
            // An entry filled since it was queued, for example by a blocking load, needs no work.
            if (entry.getBitmap() != null) return;
            if (msg.what == 0)
            {
                fileLoader.resolve(entry.path);
            }
            else
            {
                Bitmap b= loadFromResource(entry.path, entry.scale);
                if (b != null)
                {
                    // A decode that finishes after quit is recycled instead of stored, freeing its
                    // memory at once.
                    if (quitting) { b.recycle(); return; }
                    entry.setBitmap(b);
                    postRelease(entry.path, entry.scale, true);
                }
            }
        }


    }

    /* --------------------------------------------------------------------- */
    /*  Internals and helpers                                                */
    /* --------------------------------------------------------------------- */


    public synchronized void stopHandler()
    {
        if (handler != null)
        {
            // Tells the worker to stop, then drops the reference, so a later queueTask or
            // scheduleDelay creates a new handler.
            handler.quit(true);
            handler= null;
        }
    }

    public synchronized void resetPendingEntries()
    {
        resumeWork();
        // Each pending entry is reset and a non-forced release is posted for it.
        for (int i= 0; i< pendingEntries.size(); i++)
        {
            BitmapEntry e= pendingEntries.get(i);
            e.reset();
            postRelease(e.path, e.scale, false);
        }
    }

    public final synchronized void pauseWork()
    {
    }
    public final synchronized void resumeWork()
    {
    }
}
