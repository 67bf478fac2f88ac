/*
 * Checks TouchTrailView through scenes that SceneFiles loads from a temporary folder, with drags
 * sent to the engine's container. A drag that is long enough attaches the trail as the container's
 * first child. Later drags emit particles that are drawn in the image's colour, shrink and move,
 * and then vanish, after which the trail leaves its parent. Other tests check that set_path ranges
 * limit where particles appear, and that a trail without src still animates with no more than one
 * AnimThread alive.
 */
package ui.scene;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ui.engine.EngineUtil;

// Drawing with real pixels: Robolectric's graphics mode defaults to LEGACY.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TouchTrailViewTest {
    /**
     * Each test gets a new folder, so the dot.png written by one test is never seen by another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Drags far enough to attach the trail, and hands it back once its image is loaded. */
    private static TouchTrailView attach(LayerRoot root) throws Exception {
        // A drag from (10,10) to (50,50) must leave the container empty, while the next drag to
        // (60,10) attaches the trail; the attaching drag itself must emit no particles.
        SceneFiles.drag(root, 10, 10, 50, 50);
        assertEquals(0, root.getChildCount());
        SceneFiles.drag(root, 10, 10, 60, 10);
        TouchTrailView trail = (TouchTrailView) root.getChildAt(0);
        assertTrue(trail.particles.isEmpty());
        SceneFiles.waitFor(() -> trail.frameSource.getBitmap() != null);
        return trail;
    }

    @Test public void dragDrawsParticlesThatMoveShrinkAndVanishThenTheTrailDetaches() throws Exception {
        File dir = tmp.getRoot();
        SceneFiles.png(new File(dir, "dot.png"), Color.GREEN, 8, 8);
        EngineUtil engine = SceneFiles.load(dir,
                "<Scene><TouchTrail src=\"dot.png\" w=\"60\" h=\"60\" count=\"3\"/></Scene>");
        // Points multiplied by s are scene units turned into pixels; with s = 2 the drag below
        // ends at (160,20).
        float s = engine.scale;
        TouchTrailView trail = attach(engine.container);

        SceneFiles.drag(engine.container, 10, 10, 80 * s, 10 * s);
        // A particle 60 units wide placed at (80,10) covers x 80..140 and y 10..70, so the point
        // sampled next, (110,40) times s, is its centre, and a 200 by 100 bitmap holds it.
        Bitmap drawn = Bitmap.createBitmap((int) (200 * s), (int) (100 * s), Bitmap.Config.ARGB_8888);
        trail.draw(new Canvas(drawn));
        int pixel = drawn.getPixel((int) (110 * s), (int) (40 * s));
        // Some green and no red shows that the dot image was drawn there, not some other colour.
        assertTrue(Color.green(pixel) > 0 && Color.red(pixel) == 0);
        Particle p = trail.particles.get(0);
        // The first particle must shrink below its 60-unit start width and move its top-left
        // corner off (80,10) times s.
        SceneFiles.waitFor(() -> p.width < 60 * s && (p.rect.left != (int) (80 * s) || p.rect.top != (int) (10 * s)));

        // Once every particle is gone, the trail must also have been removed from the container.
        SceneFiles.waitFor(() -> trail.particles.isEmpty() && trail.getParent() == null);
    }

    @Test public void withSetPathParticlesAppearOnlyInsideThePathRanges() throws Exception {
        File dir = tmp.getRoot();
        SceneFiles.png(new File(dir, "dot.png"), Color.GREEN, 8, 8);
        EngineUtil engine = SceneFiles.load(dir, "<Scene><TouchTrail src=\"dot.png\" set_path=\"1\">"
                + "<PathData><Range rect=\"0,0,100,100\"/></PathData></TouchTrail></Scene>");
        float s = engine.scale;
        TouchTrailView trail = attach(engine.container);

        // Each point of this drag lies at x 300..400, outside the range 0,0,100,100, so no
        // particle may appear; the drag after it stays inside the range.
        SceneFiles.drag(engine.container, 300 * s, 300 * s, 360 * s, 300 * s, 400 * s, 300 * s);
        assertTrue(trail.particles.isEmpty());
        SceneFiles.drag(engine.container, 10, 10, 80 * s, 10 * s);
        assertFalse(trail.particles.isEmpty());
    }

    /**
     * Counts every live AnimThread in the JVM, so threads left over from other tests are counted
     * as well.
     */
    static long animThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof TouchTrailView.AnimThread).count();
    }

    @Test public void withoutSrcTheTrailDrawsNothingAndOneThreadAnimates() throws Exception {
        SceneFiles.waitFor(() -> animThreads() == 0); // none left from other tests
        EngineUtil engine = SceneFiles.load(tmp.getRoot(), "<Scene><TouchTrail count=\"1\"/></Scene>");
        SceneFiles.drag(engine.container, 10, 10, 60, 10, 80, 10);
        TouchTrailView trail = (TouchTrailView) engine.container.getChildAt(0);
        // With no src, drawing must not fail and must leave the emitted particles in place.
        trail.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertFalse(trail.particles.isEmpty());
        SceneFiles.waitFor(() -> !trail.animating);
        trail.emit(10, 10); // while the ending thread may still be in its last sleep
        Thread.sleep(100);
        // A count of exactly 1 shows that emitting while the old thread was ending did not leave
        // two animation threads alive.
        assertEquals(1, animThreads());
    }
}
