/*
 * Exercises BitmapManager's load modes, the third argument of getBitmap, against small red PNGs
 * written to a temporary folder under Robolectric. Requests register cb, which appends each
 * delivered entry to told. drainWorker waits for work queued on the manager's worker thread.
 * Callbacks posted to the main looper run only when a test idles that looper, so a test can check
 * told both before and after delivery. tearDown destroys the manager unless a test already did, so
 * the worker thread ends after each test.
 */
package app.bitmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final BitmapManager manager = new BitmapManager();
    /**
     * Each entry a callback was told about, in order; tests compare it with the expected entries
     * and use its size to count deliveries.
     */
    private final List<BitmapEntry> told = new ArrayList<>();
    private final BitmapCallback cb = told::add;

    @After public void tearDown() { if (!manager.destroyed) manager.destroy(); }

    /**
     * Writes a w by h PNG filled with pure red and returns its absolute path, which the tests pass
     * as the path key together with a scale.
     */
    private String png(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, 0xFF0000);
        File f = tmp.newFile(name);
        ImageIO.write(img, "png", f);
        return f.getAbsolutePath();
    }

    /** Waits until the worker has handled everything queued so far. */
    private void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A Handler on the worker's looper runs posts in order, so the latch counts down only
        // after everything posted before it has run; the five second timeout fails the test
        // instead of hanging it.
        new Handler(manager.thread.getLooper()).post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test public void mode0ReturnsOnlyWhatIsCached() throws Exception {
        String p = png("a.png", 10, 10);
        // With nothing cached, mode 0 gives null, and the next assertion requires that it started
        // no load either.
        assertNull(manager.getBitmap(p, 1f, 0));
        assertFalse(manager.getEntry(p, 1f, false).isLoading());
        // Mode 4 decodes before returning; afterwards mode 0 gives back the very Bitmap instance
        // held by the entry.
        assertNotNull(manager.getBitmap(p, 1f, 4));
        assertSame(manager.getEntry(p, 1f, false).getBitmap(), manager.getBitmap(p, 1f, 0));
    }

    @Test public void mode3LoadsOnWorkerAndTellsCallbacksOnMain() throws Exception {
        String p = png("b.png", 101, 50);
        manager.requestBitmap(p, 0.5f, cb);
        manager.getBitmap(p, 0.5f, 3); // queued: the worker may already be done when it returns
        BitmapEntry e = manager.getEntry(p, 0.5f, false);
        // The scaled size is already set while the load may still be pending: 101 × 0.5 = 50.5 is
        // expected as 51, and 50 × 0.5 as 25.
        assertEquals(51, e.getWidth());
        assertEquals(1, e.getRefCount());
        drainWorker();
        assertNotNull(e.getBitmap());
        // Even with the bitmap loaded, told stays empty until the main looper runs the posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(e), told);
        assertEquals(0, e.getRefCount());
        assertEquals(51, e.getWidth());
        assertEquals(25, e.getHeight());
        // an entry that has its bitmap tells a new callback at once
        e.addCallback(cb);
        assertEquals(2, told.size());
    }

    @Test public void mode2ReadsTheFileOnWorkerOnly() throws Exception {
        String p = png("c.png", 8, 6);
        // Mode 2 gives null, and after the worker is drained the entry still has no bitmap.
        assertNull(manager.getBitmap(p, 1f, 2));
        drainWorker();
        assertNull(manager.getEntry(p, 1f, false).getBitmap());
        // With the file deleted, the following mode 4 decode can only use bytes the entry already
        // holds.
        assertTrue(new File(p).delete());
        // the bytes read on the worker still decode
        Bitmap b = manager.getBitmap(p, 1f, 4);
        assertEquals(8, b.getWidth());
        manager.trimCache();
        // With the file gone, a request at another scale has nothing to decode and gives null.
        assertNull(manager.getBitmap(p, 3f, 4));
    }

    @Test public void mode4DecodesAtOnceAndScaleMinusOneUsesScreen() throws Exception {
        String p = png("d.png", 20, 10);
        // With scale -1 the decoded size comes from setScreenSize rather than from the 20 by 10
        // source: the width matches the screen's 480.
        manager.setScreenSize(480, 853);
        manager.requestBitmap(p, -1f, cb);
        Bitmap b = manager.getBitmap(p, -1f, 4);
        assertEquals(480, b.getWidth());
        assertEquals(854, b.getHeight());
        // A decode finished at once still tells callbacks only through the main looper, once it is
        // idled.
        assertTrue(told.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
        // A path with no file gives null in mode 4.
        assertNull(manager.getBitmap(new File(tmp.getRoot(), "none.png").getPath(), 1f, 4));
    }

    @Test public void releaseAndDestroyFree() throws Exception {
        String p = png("e.png", 4, 4);
        manager.requestBitmap(p, 1f, cb);
        // One release with false leaves the count at 1, the next with true drops it to 0, and the
        // callback is never told.
        manager.releaseEntry(p, 1f, false);
        assertEquals(1, manager.getEntry(p, 1f, false).getRefCount());
        manager.releaseEntry(p, 1f, true);
        assertEquals(0, manager.getEntry(p, 1f, false).getRefCount());
        assertTrue(told.isEmpty());

        manager.getBitmap(p, 1f, 3);
        BitmapEntry e = manager.getEntry(p, 1f, false);
        drainWorker();
        // Destroy after a completed load empties the entry and the entries map, makes later
        // getBitmap calls give null, ends the worker thread within 2 s and leaves no callback to
        // run.
        manager.destroy();
        assertNull(e.getBitmap());
        assertTrue(manager.entries.isEmpty());
        assertNull(manager.getBitmap(p, 1f, 4));
        manager.thread.join(2000);
        assertFalse(manager.thread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told.isEmpty());
    }
}
