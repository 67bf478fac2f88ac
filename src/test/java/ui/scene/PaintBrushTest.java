package ui.scene;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ui.engine.EngineUtil;

// Erasing with real pixels: Robolectric's graphics mode defaults to LEGACY.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PaintBrushTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void dragErasesTheLayerAndPublishesTheWipeUntilCleared() throws Exception {
        File dir = tmp.getRoot();
        SceneFiles.png(new File(dir, "cover.png"), Color.RED, 100, 100);
        EngineUtil engine = SceneFiles.load(dir, "<Scene>"
                + "<Image name=\"card\" src=\"cover.png\"><Paint name=\"brush\" weight=\"10\" clear_percent=\"50\" xfermode=\"src\"/></Image>"
                + "<Image name=\"keep\" src=\"cover.png\" x=\"200\"><Paint xfermode=\"dst\"/></Image>"
                + "</Scene>");
        float s = engine.scale;
        ImageElement card = (ImageElement) engine.namedElements.get("card");
        ImageElement keep = (ImageElement) engine.namedElements.get("keep");
        assertSame(engine.container, card.getParent());
        SceneFiles.waitFor(() -> card.getDrawnBitmap() != null && keep.getDrawnBitmap() != null);
        Bitmap layer = card.getDrawnBitmap();
        assertEquals(Color.RED, layer.getPixel(50, 50));

        // One stroke across the middle: cleared along it within half the weight, kept beyond.
        SceneFiles.drag(engine.container, 0, 50 * s, 99 * s, 50 * s);
        assertEquals(0, layer.getPixel(50, 50));
        assertEquals(0, layer.getPixel(50, 53));
        assertEquals(Color.RED, layer.getPixel(50, 60));
        SceneFiles.waitFor(() -> engine.variables.get("brush.wipe") != null);
        int wipe = Integer.parseInt(engine.variables.get("brush.wipe"));
        assertTrue("wipe " + wipe, wipe >= 9 && wipe < 20);
        assertFalse(card.brush.isClearDone());

        // A blend mode that keeps the destination erases nothing.
        SceneFiles.drag(engine.container, 200 * s, 50 * s, 299 * s, 50 * s);
        assertEquals(Color.RED, keep.getDrawnBitmap().getPixel(50, 50));

        // Past clear_percent the layer counts as cleared: 100 is published and it draws no more.
        for (int y = 5; y < 100; y += 10)
            SceneFiles.drag(engine.container, 0, y * s, 99 * s, y * s);
        SceneFiles.waitFor(() -> "100".equals(engine.variables.get("brush.wipe")));
        assertTrue(card.brush.isClearDone());
        assertNull(card.getDrawnBitmap());

        engine.release(); // ends the brushes' and the image cache's threads
        SceneFiles.waitFor(() -> !card.brush.workerThread.isAlive() && !engine.bitmapManager.thread.isAlive());
    }
}
