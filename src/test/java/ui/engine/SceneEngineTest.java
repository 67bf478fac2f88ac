/*
 * Robolectric tests that write a scene XML and solid-colour PNGs into a temporary folder and load
 * them through EngineUtil on a real activity. Each test then sets variables, advances the main
 * looper's clock or sends touch events, and checks element views and the variables they publish.
 * Checked values include translation, size, alpha, rotation, visibility and text. load stores the
 * engine in a field so tearDown can release it, and it sets the scale before loading so that
 * positions come out scaled. el and var read the engine's namedElements and variables maps.
 */
package ui.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.scene.DigitCounterView;
import ui.scene.ElementGroup;
import ui.scene.ElementView;
import ui.scene.ImageElement;
import ui.scene.TextLabelView;

@RunWith(RobolectricTestRunner.class)
public class SceneEngineTest {
    /**
     * Gives each test a fresh directory that serves as the scene root for both png and load.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned by load. It stays null if a test fails before loading, which is why tearDown checks
     * for null.
     */
    EngineUtil engine;

    @After public void tearDown() {
        if (engine != null) {
            engine.release();
        }
    }

    /**
     * Fills every pixel of a w by h RGB image with one colour. TYPE_INT_RGB has no alpha channel,
     * so the file is fully opaque.
     */
    void png(String name, int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "png", new File(tmp.getRoot(), name));
    }

    /** Writes the scene, loads it on an activity at this scale and lets it settle. */
    EngineUtil load(float scale, String body) throws Exception {
        Files.write(new File(tmp.getRoot(), "scene.xml").toPath(),
                ("<Scene>" + body + "</Scene>").getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No CommandSink is passed here. SceneTouchTest passes one in this position.
        engine = new EngineUtil(activity, tmp.getRoot().getPath(), null);
        // Set before load, so the first layout already uses this scale. The scale-2 tests expect
        // doubled translations straight after loading.
        engine.scale = scale;
        assertTrue(engine.load("scene.xml"));
        // The container must be attached to a window before views are measured and laid out. The
        // getWidth and getHeight checks depend on that layout pass.
        activity.setContentView(engine.container);
        idle(0);
        return engine;
    }

    /**
     * idleFor moves the paused clock forward by ms and runs the tasks that fall due. idle then
     * runs whatever is due at the new time, such as posted layout work.
     */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    ElementView el(String name) {
        return (ElementView) engine.namedElements.get(name);
    }

    String var(String name) {
        return engine.variables.get(name);
    }

    /**
     * There are three children, not four, so the group adds no view of its own. Each child is
     * placed straight in the container, with the group's offset added to its position.
     */
    @Test public void loadsAndShowsGroupOfImagesTextAndNumber() throws Exception {
        png("bg.png", 30, 20, 0xFF0000);
        // Each digit image is named d_0.png to d_9.png. The element's src is d.png, and the digit
        // images are expected beside it with the digit inserted before the extension.
        for (int i = 0; i < 10; i++) png("d_" + i + ".png", 4, 8, 0x000011 * i);
        load(1f, "<Group name='g' x='10' y='20'>"
                + "<Image name='bg' src='bg.png' x='5' y='6'/>"
                + "<Text name='label' x='1' y='40' text='hi'/>"
                + "<ImageNumber name='num' src='d.png' number='305' x='2' y='80'/>"
                + "</Group>");
        assertTrue(engine.namedElements.get("g") instanceof ElementGroup);
        assertTrue(el("bg") instanceof ImageElement);
        assertTrue(el("label") instanceof TextLabelView);
        assertTrue(el("num") instanceof DigitCounterView);
        assertEquals(3, engine.container.getChildCount());
        // Each child's position plus the group's (10, 20): bg (5,6) becomes (15,26), label (1,40)
        // becomes (11,60), num (2,80) becomes (12,100).
        float[][] places = {{15, 26}, {11, 60}, {12, 100}};
        String[] names = {"bg", "label", "num"};
        for (int i = 0; i < 3; i++) {
            ElementView v = el(names[i]);
            assertSame(engine.container, v.getParent());
            assertEquals(View.VISIBLE, v.getVisibility());
            assertEquals(places[i][0], v.getTranslationX(), 0.01f);
            assertEquals(places[i][1], v.getTranslationY(), 0.01f);
        }
        // At scale 1 the image view keeps its bitmap's 30 by 20 size.
        assertEquals(30, el("bg").getWidth());
        assertEquals(20, el("bg").getHeight());
        // "305" from three 4x8 digit images
        assertEquals(12, el("num").getWidth());
        assertEquals(8, el("num").getHeight());
    }

    @Test public void valuesFollowVariablesAndScaleAndElementsPublishTheirs() throws Exception {
        png("bg.png", 30, 20, 0xFF0000);
        // The less-than sign is escaped because the expression sits inside an XML attribute. While
        // px is unset, x evaluates to 0.
        load(2f, "<Image name='bg' src='bg.png' x='#px * (1 + 1)' y='7'/>"
                + "<Text name='t' text='abc' size='10' visibility='#px &lt; 50'/>");
        ElementView bg = el("bg");
        assertEquals(0f, bg.getTranslationX(), 0.01f);
        engine.setVariable("px", "30");
        assertEquals(120f, bg.getTranslationX(), 0.01f); // 30*2, scaled by 2
        assertEquals(14f, bg.getTranslationY(), 0.01f);
        // Published actual_x and actual_y are in scene units, before scaling: 30*2 = 60, not the
        // 120 on screen. They are formatted as float strings.
        assertEquals("60.0", var("bg.actual_x"));
        assertEquals("7.0", var("bg.actual_y"));
        // The view is twice the bitmap's 30 pixels, while actual_w and bmp_width both still report
        // 30.
        assertEquals(60, bg.getWidth()); // the image at scale 2
        assertEquals("30.0", var("bg.actual_w"));
        assertEquals("20.0", var("bg.actual_h"));
        assertEquals("30.0", var("bg.bmp_width"));
        assertEquals("20.0", var("bg.bmp_height"));
        assertEquals("1", var("bg.visibility"));
        // text_width is the view's width divided by the scale of 2, so it is in scene units like
        // actual_x.
        assertEquals(el("t").getWidthValue() / 2, Float.parseFloat(var("t.text_width")), 0.01f);
        assertNotNull(var("t.text_height"));
        assertEquals("1", var("t.visibility"));
        // 60 < 50 is false, so the text becomes INVISIBLE, not GONE, and publishes "0".
        engine.setVariable("px", "60");
        assertEquals(View.INVISIBLE, el("t").getVisibility());
        assertEquals("0", var("t.visibility"));
    }

    /**
     * Group g has x = #gx = 100 and y = 5, so child a at (1,2) lands at (101,7). The group's alpha
     * of 128 becomes 128/255 on the child, and rotations add: 30 + 5 = 35.
     */
    @Test public void groupsPassPositionAlphaRotationVisibilityActiveAndClip() throws Exception {
        png("a.png", 10, 10, 0x00FF00);
        load(1f, "<Group name='g' x='#gx' y='5' layered='1' alpha='128' rotation='30' visibility='#show'>"
                + "<Image name='a' src='a.png' x='1' y='2' rotation='5'/></Group>"
                + "<Group name='off' active='0'><Image name='b' src='a.png'/></Group>"
                + "<Group name='clip' w='40' h='50' clip='1'><Image name='c' src='a.png'/></Group>");
        engine.setVariable("show", "1");
        engine.setVariable("gx", "100");
        ElementView a = el("a");
        assertEquals(101f, a.getTranslationX(), 0.01f);
        assertEquals("101.0", var("a.actual_x"));
        assertEquals(7f, a.getTranslationY(), 0.01f);
        assertEquals(128 / 255f, a.getAlpha(), 0.01f);
        assertEquals(35f, a.getRotation(), 0.01f);
        assertEquals(View.VISIBLE, a.getVisibility());
        // The group publishes visibility as "1.0", while the image in the previous test published
        // "1".
        assertEquals("1.0", var("g.visibility"));
        engine.setVariable("show", "0");
        assertEquals(View.INVISIBLE, a.getVisibility());
        assertEquals("0.0", var("g.visibility"));
        // active 0 hides the group's children; clip 1 sizes them to the group
        assertEquals(View.INVISIBLE, el("b").getVisibility());
        assertEquals("0.0", var("off.visibility"));
        ((ElementGroup) engine.namedElements.get("off")).setActive(1f);
        assertEquals(View.VISIBLE, el("b").getVisibility());
        // Lets the layout pass run, so that c takes the clip group's 40 by 50 size instead of its
        // 10 by 10 bitmap.
        idle(0);
        assertEquals(40, el("c").getWidth());
        assertEquals(50, el("c").getHeight());
    }

    /**
     * Each frame sits at (100,100) with size 40 by 20. center subtracts half the size, giving
     * (100-20, 100-10) = (80,90). left and top leave the point as it is. right and bottom subtract
     * the whole size, giving (60,80).
     */
    @Test public void alignShiftsByWidthAndHeight() throws Exception {
        load(1f, "<Frame name='c' x='100' y='100' w='40' h='20' align='center' alignV='center'/>"
                + "<Frame name='l' x='100' y='100' w='40' h='20' align='left' alignV='top'/>"
                + "<Frame name='r' x='100' y='100' w='40' h='20' align='right' alignV='bottom'/>");
        float[][] want = {{80, 90}, {100, 100}, {60, 80}};
        String[] names = {"c", "l", "r"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], want[i][0], el(names[i]).getTranslationX(), 0.01f);
            assertEquals(names[i], want[i][1], el(names[i]).getTranslationY(), 0.01f);
        }
        assertEquals("80.0", var("c.actual_x"));
    }

    /**
     * The scale is 2, so size 12 gives a paint size of 24, and w = 40 gives an 80 pixel wrap
     * width. The six-digit colour is parsed as opaque, giving 0xFFFF0000.
     */
    @Test public void textFollowsVariablesFormatsColourSizeWrapAndAlign() throws Exception {
        load(2f, "<Text name='t' textExp='hello @who' color='#ff0000' size='12'/>"
                + "<Text name='f' format='%d:%02d' paras='#h, #m + 1'/>"
                + "<Text name='w' text='aaaaaaaaaaaaaaaaaaaa' w='40' autoLineFeed='true' textalign='center'/>"
                + "<Text name='bad' text='still' color='nope'/>");
        TextLabelView t = (TextLabelView) el("t");
        engine.setVariable("who", "bob");
        assertEquals("hello bob", t.text);
        assertEquals(0xFFFF0000, t.textPaint.getColor());
        assertEquals(24f, t.textPaint.getTextSize(), 0.01f);
        assertEquals(t.textPaint.measureText("hello bob"), t.getWidthValue(), 1f);
        // format is applied to the paras expressions: #h = 7 and #m + 1 = 5 go through %d and %02d
        // to give "7:05".
        engine.setVariable("h", "7");
        engine.setVariable("m", "4");
        assertEquals("7:05", ((TextLabelView) el("f")).text);
        TextLabelView w = (TextLabelView) el("w");
        assertEquals(80f, w.getWidthValue(), 0.01f);
        assertEquals(Layout.Alignment.ALIGN_CENTER, w.alignment);
        // The StaticLayout wraps the twenty characters at the scaled width of 80.
        assertEquals(80, w.layout.getWidth());
        assertEquals("still", ((TextLabelView) el("bad")).text); // a bad color keeps the text
    }

    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real font metrics
    @Test public void textSizeChangeMeasuresAgain() throws Exception {
        load(1f, "<Text name='t' text='abc' size='#sz'/>");
        TextLabelView t = (TextLabelView) el("t");
        engine.setVariable("sz", "40");
        android.graphics.Paint.FontMetrics m = t.textPaint.getFontMetrics();
        // Both sizes are truncated to int before being compared, so the expected values are cast
        // the same way.
        assertEquals((int) (m.bottom - m.top), t.getHeightValue(), 0.01f);
        assertEquals((int) t.textPaint.measureText("abc"), t.getWidthValue(), 0.01f);
    }

    /**
     * Digit image i is 3 + i pixels wide and 9 high. So "19" measures 4 + 12 = 16 and "7" measures
     * 10.
     */
    @Test public void imageNumberSizesToItsDigits() throws Exception {
        for (int i = 0; i < 10; i++) png("n_" + i + ".png", 3 + i, 9, 0x000011 * i);
        load(1f, "<ImageNumber name='n' src='n.png' number='#score'/>");
        engine.setVariable("score", "19");
        // The width changes only after a layout pass, hence the idle after each new score.
        idle(0);
        assertEquals(4 + 12, el("n").getWidth());
        engine.setVariable("score", "7");
        idle(0);
        assertEquals(10, el("n").getWidth());
        assertEquals(9, el("n").getHeight());
    }

    /**
     * The image and group are hidden while #on is unset, so the animations start only when on
     * becomes 1. At 600 of 1000 ms, the position is 60% of (100,50), giving (60,30), and alpha is
     * 255 * 0.4 over 255, or 0.4. Width 10 + 0.6 * 20 = 22 gives a scaleX of 2.2, and the rotation
     * is 0.6 * 90 = 54.
     */
    @Test public void animationsRunStopWhenHiddenAndStartAgain() throws Exception {
        png("a.png", 10, 10, 0x0000FF);
        png("b.png", 10, 10, 0x00FFFF);
        load(1f, "<Image name='i' src='a.png' visibility='#on'>"
                + "<PositionAnimation><Position x='0' y='0' time='0'/><Position x='100' y='50' time='1000'/></PositionAnimation>"
                + "<AlphaAnimation><Alpha a='255' time='0'/><Alpha a='0' time='1000'/></AlphaAnimation>"
                + "<SizeAnimation><Size w='10' h='10' time='0'/><Size w='30' h='10' time='1000'/></SizeAnimation>"
                + "<SourcesAnimation><Source src='a.png' time='0'/><Source src='b.png' time='500'/><Source src='a.png' time='1000'/></SourcesAnimation>"
                + "</Image>"
                + "<Group name='g' visibility='#on'><RotationAnimation><Rotation angle='0' time='0'/><Rotation angle='90' time='1000'/></RotationAnimation>"
                + "<Image name='c' src='a.png'/></Group>");
        engine.setVariable("on", "1");
        ElementView i = el("i");
        idle(600);
        assertEquals(60f, i.getTranslationX(), 3f);
        assertEquals(30f, i.getTranslationY(), 1.5f);
        assertEquals(0.4f, i.getAlpha(), 0.04f);
        assertEquals(2.2f, i.getScaleX(), 0.07f);
        // The source frame for 500 ms onward is b.png, until a.png returns at 1000 ms.
        assertEquals("b.png", ((ImageElement) i).source);
        assertEquals(54f, el("c").getRotation(), 3f);
        engine.setVariable("on", "0");
        // Hiding freezes the animation, so the position must not change over the next 300 ms.
        float stopped = i.getTranslationX();
        idle(300);
        assertEquals(stopped, i.getTranslationX(), 0.01f);
        engine.setVariable("on", "1");
        idle(100);
        // Showing the image again restarts from time 0: 100 ms gives 10% of 100, which is 10.
        assertEquals(10f, i.getTranslationX(), 3f);
        idle(1000); // repeats
        // 1100 ms after the restart, the 1000 ms cycle has wrapped round to 100 ms, giving 10
        // again.
        assertEquals(10f, i.getTranslationX(), 3f);
    }

    /**
     * Frame m covers 10..30 on both axes, so the press at (15,15) falls inside it. Moving to
     * (35,25) adds (20,10), giving (30,20).
     */
    @Test public void dragFollowsInsideMoveRectAndStopsAtItsEdges() throws Exception {
        load(1f, "<Frame name='m' x='10' y='10' w='20' h='20' enableMove='1' moveRect='0,0,50,30'/>"
                + "<Frame name='e' x='100' y='100' w='20' h='20' enableMove='#mv'/>");
        ElementView m = el("m");
        touch(MotionEvent.ACTION_DOWN, 15, 15);
        touch(MotionEvent.ACTION_MOVE, 35, 25);
        assertEquals(30f, m.getTranslationX(), 0.01f);
        assertEquals(20f, m.getTranslationY(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, 200, -100);
        // The expected 60 and 10 are the start point (10,10) plus the moveRect's far x edge of 50
        // and its near y edge of 0.
        assertEquals(60f, m.getTranslationX(), 0.01f);
        assertEquals(10f, m.getTranslationY(), 0.01f);
        touch(MotionEvent.ACTION_UP, 200, -100);
        // a touch outside the element does not move it
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_MOVE, 0, 0);
        assertEquals(60f, m.getTranslationX(), 0.01f);
        // enableMove turned on after loading
        assertFalse(engine.dragListeners.contains(null));
        engine.setVariable("mv", "1");
        touch(MotionEvent.ACTION_DOWN, 105, 105);
        touch(MotionEvent.ACTION_MOVE, 125, 105);
        // 100 + (125 - 105) = 120.
        assertEquals(120f, el("e").getTranslationX(), 0.01f);
    }

    /**
     * Builds a single-pointer event whose down time and event time are both the current uptime.
     * The event is recycled back to the pool after dispatch.
     */
    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        engine.container.dispatchTouchEvent(e);
        e.recycle();
    }
}
