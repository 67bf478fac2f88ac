package ui.scene;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import ui.engine.EngineUtil;

/** Scene folders for the media tests (XML and plain PNGs in a temp folder), touches and waits. */
final class SceneFiles {

    static void png(File file, int color, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static EngineUtil load(File dir, String xml) throws IOException {
        Files.write(new File(dir, "scene.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        EngineUtil engine = new EngineUtil(RuntimeEnvironment.getApplication(), dir.getPath(), null);
        assertTrue(engine.load("scene.xml"));
        return engine;
    }

    /** Runs the main looper until the condition holds; the code's own threads run for real. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A gesture on the root view: down at the first point, moves through the rest, up at the last. */
    static void drag(LayerRoot root, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0);
        root.dispatchTouchEvent(up);
        up.recycle();
    }
}
