/*
 * Robolectric tests that drive buttons, a slider and triggered commands by dispatching touch
 * events to the engine's container. Scenes use a Lockscreen root and one 4 by 4 a.png. The
 * CommandSink appends each unlock and send call to `sent`. Most trigger checks read counters made
 * by count: each VariableCommand adds 1 to a variable, so an unset variable first reads "1.0".
 * Unlike SceneEngineTest, idle here only advances the clock through idleFor.
 */
package ui.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ui.engine.CommandSink;
import ui.engine.EngineUtil;

/** Touches, buttons, triggers and commands of a scene, through LayerRoot as a user gives them. */
@RunWith(RobolectricTestRunner.class)
public class SceneTouchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity and sent
     * log.
     */
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final StringBuilder sent = new StringBuilder();
    EngineUtil engine;

    EngineUtil load(String body) throws Exception {
        File dir = tmp.getRoot();
        // An all-black 4 by 4 image, shared by every Image in these scenes.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "png", new File(dir, "a.png"));
        Files.write(new File(dir, "scene.xml").toPath(),
                ("<Lockscreen>" + body + "</Lockscreen>").getBytes(StandardCharsets.UTF_8));
        engine = new EngineUtil(activity, dir.getPath(), new CommandSink() {
            @Override public void unlock() { sent.append("unlock;"); }
            @Override public void send(String c, int t, String e) { sent.append(c + "," + t + "," + e + ";"); }
        });
        assertTrue(engine.load("scene.xml"));
        activity.setContentView(engine.container);
        idle(0);
        return engine;
    }

    @After public void tearDown() { if (engine != null) engine.release(); }

    void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        engine.container.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down then up at the same point and uptime.
     */
    void tap(float x, float y) { touch(MotionEvent.ACTION_DOWN, x, y); touch(MotionEvent.ACTION_UP, x, y); }

    String var(String name) { return engine.variables.get(name); }

    /**
     * A state counts as shown when the first child view of its group is VISIBLE.
     */
    static boolean shown(app.ui.xml.SceneGroup state) { return ((View) state.children.get(0)).getVisibility() == View.VISIBLE; }

    static String count(String action, String var) {
        return "<Trigger action='" + action + "'><VariableCommand name='" + var + "' expression='#" + var + "+1'/></Trigger>";
    }

    /**
     * Button btn covers 10..60 on both axes, so every touch at (20,20) lands inside it. Button off
     * sits at 100..150 but has visibility 0.
     */
    @Test public void buttonShowsStatesAndFiresTriggers() throws Exception {
        load("<Button name='btn' x='10' y='10' w='50' h='50'>"
                + "<Normal><Image name='n' src='a.png' x='10' y='10'/></Normal>"
                + "<Pressed><Image name='p' src='a.png' x='10' y='10'/></Pressed>"
                + count("down", "down") + count("up", "up") + count("click", "click") + count("double", "dbl")
                + "</Button>"
                + "<Button name='off' x='100' y='10' w='50' h='50' visibility='0'>" + count("down", "offDown") + "</Button>"
                + "<ExternalCommands><Trigger action='disable'><Command target='btn.clickable' value='false'/></Trigger></ExternalCommands>");
        app.scene.command.ButtonWidget btn = (app.scene.command.ButtonWidget) engine.namedElements.get("btn");
        assertTrue(shown(btn.normalState));
        assertFalse(shown(btn.pressedState));

        touch(MotionEvent.ACTION_DOWN, 20, 20);
        assertEquals("1.0", var("down"));
        assertTrue(shown(btn.pressedState));
        assertFalse(shown(btn.normalState));
        touch(MotionEvent.ACTION_UP, 20, 20);
        assertEquals("1.0", var("up"));
        assertEquals("1.0", var("click"));
        assertTrue(shown(btn.normalState));
        assertFalse(shown(btn.pressedState));

        // This second tap comes right after the first, so it counts as a double: dbl becomes 1 and
        // click stays at 1.
        tap(20, 20);
        assertEquals("1.0", var("dbl"));
        assertEquals("1.0", var("click"));
        // After 500 ms the next tap is a plain click again, so click becomes 2.
        idle(500);
        tap(20, 20);
        assertEquals("2.0", var("click"));

        tap(120, 20); // hidden
        assertNull(var("offDown"));
        engine.fire("disable");
        tap(20, 20);
        // down reached 3 with the three presses before this. The tap after disable sets clickable
        // to false leaves it at 3.
        assertEquals("3.0", var("down"));
    }

    @Test public void commandsRunInsideTriggersFiredByName() throws Exception {
        // The sound path is only registered with ShadowMediaPlayer. No file is written to it.
        String sound = new File(tmp.getRoot(), "s.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        load("<Image name='img' src='a.png'/>"
                + "<Image name='anim' src='a.png'><AlphaAnimation><Alpha a='0' time='0'/><Alpha a='255' time='1000'/></AlphaAnimation></Image>"
                + "<ExternalCommands><Trigger action='go'>"
                + "<Command target='img.visibility' value='false'/>"
                + "<Command target='anim.animation' value='stop'/>"
                + "<Command target='img.x' value='30' delay='200'/>"
                + "<Command target='img.y' value='40' condition='#never'/>"
                + "<VariableCommand name='v' expression='#w*3'/>"
                + "<SoundCommand sound='s.mp3'/>"
                + "<IntentCommand action='android.intent.action.VIEW' uri='http://localhost/x'/>"
                + "<ExternCommand command='vibrate'/>"
                + "<ExternCommand command='unlock'/>"
                + "<ExternCommand command='open' scenetype='3' extend='at @w'/>"
                + "</Trigger><Trigger action='t' target='img'><VariableCommand name='ran' expression='1'/></Trigger></ExternalCommands>");
        View img = (View) engine.namedElements.get("img");
        ElementView anim = (ElementView) engine.namedElements.get("anim");
        // The AlphaAnimation is running once loading is done, so the stop command can be seen
        // taking effect.
        assertTrue(anim.animations.get(0).running);
        engine.setVariable("w", "2");

        engine.fire("go");
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
        // The visibility command with value false gives INVISIBLE.
        assertEquals(View.INVISIBLE, img.getVisibility());
        assertFalse(anim.animations.get(0).running);
        // delay='200' holds the x command, so x is still 0 until the clock passes 200 ms.
        assertEquals(0f, img.getTranslationX(), 0f);
        idle(250);
        assertEquals(30f, img.getTranslationX(), 0f);
        // condition='#never' is unset and so false, so the y command never runs.
        assertEquals(0f, img.getTranslationY(), 0f);
        // #w is 2, so #w*3 gives "6.0".
        assertEquals("6.0", var("v"));
        assertTrue(engine.controller.sounds.get(sound).isPlaying());
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://localhost/x", started.getDataString());
        // The vibrate command causes no sink call. open passes scenetype 3, and 'at @w' is
        // expanded to "at 2".
        assertEquals("unlock;open,3,at 2;", sent.toString());
        engine.fire("t"); // a target with no property: the commands still run
        assertEquals("1.0", var("ran"));
        android.media.MediaPlayer played = engine.controller.sounds.get(sound);
        // release must end the sound's MediaPlayer.
        engine.release();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
    }

    static String state(String tag, String extra) { return "<" + tag + "><Image src='a.png'/>" + extra + "</" + tag + ">"; }

    /**
     * The Group is visible while 1 - #hide is non-zero. The start point covers 0..20 and its path
     * runs from (0,0) to (100,0). The ReachedState trigger and the count("", "done") trigger are
     * built with no action name.
     */
    @Test public void sliderDragsAlongPathReachesEndAndSlidesBack() throws Exception {
        String sound = new File(tmp.getRoot(), "r.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        load("<Group visibility='1-#hide'><Slider name='sl'><StartPoint x='0' y='0' w='20' h='20'>"
                + state("NormalState", "") + state("PressedState", "") + state("ReachedState", "") + "</StartPoint>"
                + "<EndPoint x='100' y='0' w='20' h='20' reachedSound='r.mp3'>"
                + "<Path x='0' y='0'><Position x='0' y='0'/><Position x='100' y='0'/></Path>"
                + state("ReachedState", count("shown", "reachedShown").replace("action='shown'", ""))
                + "<Intent action='android.intent.action.VIEW' uri='http://localhost/u'/>"
                + count("", "done") + "</EndPoint></Slider></Group><ExternalCommands><Trigger action='off'>"
                + "<Command target='sl.clickable' value='false'/></Trigger></ExternalCommands>");
        app.ui.xml.TouchButton start = ((app.ui.xml.SliderElement) engine.namedElements.get("sl")).start;
        View pressed = (View) start.pressedState.children.get(0);

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(shown(start.pressedState));
        assertFalse(shown(start.normalState));
        // The offset (50,20) is projected onto the horizontal path, so the knob moves 50 in x and
        // 0 in y.
        touch(MotionEvent.ACTION_MOVE, 60, 30); // kept on the path: y stays 0
        assertEquals(50f, pressed.getTranslationX(), 0.01f);
        assertEquals(0f, pressed.getTranslationY(), 0.01f);
        assertNull(var("reachedShown"));
        // x 110 passes the path's end at 100. This shows ReachedState, runs its trigger and plays
        // reachedSound.
        touch(MotionEvent.ACTION_MOVE, 110, 10);
        assertTrue(shown(start.reachedState));
        assertEquals("1.0", var("reachedShown"));
        assertTrue(engine.controller.sounds.get(sound).isPlaying());
        // Releasing at the end launches the EndPoint's Intent and runs its done trigger. The knob
        // then returns to 0 and the normal state.
        touch(MotionEvent.ACTION_UP, 110, 10);
        idle(0);
        assertEquals("http://localhost/u", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("1.0", var("done"));
        assertTrue(shown(start.normalState));
        assertEquals(0f, pressed.getTranslationX(), 0.01f);

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 50, 10);
        touch(MotionEvent.ACTION_UP, 50, 10);
        // Released before the end, the knob slides back over time. After 100 ms it sits between 0
        // and 40 and is still pressed. At 300 ms it is back at 0, with no intent and done
        // unchanged.
        idle(100);
        float x = pressed.getTranslationX();
        assertTrue(x > 0 && x < 40);
        assertTrue(shown(start.pressedState));
        idle(200);
        assertEquals(0f, pressed.getTranslationX(), 0.01f);
        assertTrue(shown(start.normalState));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("1.0", var("done"));

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 50, 10);
        // CANCEL snaps the knob back at once, with no animation.
        touch(MotionEvent.ACTION_CANCEL, 50, 10);
        assertEquals(0f, pressed.getTranslationX(), 0.01f);
        assertTrue(shown(start.normalState));

        // (20,20) is the far corner of the 0..20 start point and still counts as a hit.
        touch(MotionEvent.ACTION_DOWN, 20, 20); // edges count, as for a button
        assertTrue(shown(start.pressedState));
        touch(MotionEvent.ACTION_UP, 20, 20);
        engine.setVariable("hide", "1");
        // hide=1 makes 1 - #hide equal 0, hiding the group and with it the slider's states.
        assertFalse(shown(start.normalState));
        engine.setVariable("hide", "0");
        assertTrue(shown(start.normalState));
        engine.fire("off");
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // After off sets clickable to false, a press no longer shows the pressed state.
        assertFalse(shown(start.pressedState));
    }

    /**
     * The Group's x is #gx+30, which is 30 while gx is unset, so the button covers 30..50. The
     * Normal state holds a trigger with no action attribute, which the test expects to run each
     * time that state is shown.
     */
    @Test public void buttonStatesMoveWithTheirGroup() throws Exception {
        load("<Group name='g' x='#gx+30'><Button name='b' x='0' y='0' w='20' h='20'>"
                + state("Normal", count("", "normalShown").replace("action=''", "")) + state("Pressed", "")
                + count("down", "down") + "</Button></Group>");
        app.scene.command.ButtonWidget b = (app.scene.command.ButtonWidget) engine.namedElements.get("b");
        assertEquals("1.0", var("normalShown"));
        tap(10, 10);
        assertNull(var("down"));
        tap(40, 10);
        assertEquals("1.0", var("down"));
        // gx of 50 moves the group to x 80. Both state images follow it, and the hit area moves to
        // 80..100.
        engine.setVariable("gx", "50");
        assertEquals(80f, ((View) b.normalState.children.get(0)).getTranslationX(), 0.01f);
        assertEquals(80f, ((View) b.pressedState.children.get(0)).getTranslationX(), 0.01f);
        // x 40 is now outside the button, so down stays at 1.
        tap(40, 10);
        assertEquals("1.0", var("down"));
        tap(90, 10);
        assertEquals("2.0", var("down"));
        assertTrue(Float.parseFloat(var("normalShown")) > 1); // shown again on release
    }

    @Test public void nestedGroupButtonsHitWhereDrawn() throws Exception {
        // Only the outer group has an offset, 100, so the button covers 100..120 in x.
        load("<Group x='100'><Group><Button x='0' y='0' w='20' h='20'>" + count("down", "down") + "</Button></Group></Group>");
        tap(10, 10);
        assertNull(var("down"));
        tap(110, 10); // the outer group's offset counts
        assertEquals("1.0", var("down"));
    }
}
