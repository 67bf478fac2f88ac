/*
 * Runs EngineUtil on the example scene in the test resources and prints what it publishes. It
 * gives the engine a CommandSink that prints unlock requests and commands. It sets user and dim
 * before load so they are in place when scene.xml is read. It shows the container, sets hour and
 * idles the main looper 250 ms. It then prints the root's child count and the variables sorted by
 * name, and releases the engine.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.engine.CommandSink;
import ui.engine.EngineUtil;

/**
 * The README's scene engine example (run with mvn -q -Pexample test): loads the example scene
 * folder, shows it on an activity, sets a variable and prints what the scene publishes.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneExample {
    @Test
    public void run() throws Exception {
        // getResource gives the URL of scene.xml; turning it into a File and taking its parent
        // gives the folder the engine is built on.
        String folder = new File(SceneExample.class.getResource("/example_scene/scene.xml").toURI()).getParent();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        EngineUtil engine = new EngineUtil(activity, folder, new CommandSink() {
            @Override
            public void unlock() {
                System.out.println("scene asks to unlock");
            }

            @Override
            public void send(String command, int sceneType, String extend) {
                System.out.println("scene command " + command);
            }
        });
        engine.setVariable("user", "Ann");
        engine.setVariable("dim", "255");
        engine.load("scene.xml");
        activity.setContentView(engine.container);

        engine.setVariable("hour", "7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        System.out.println("views on the root: " + engine.container.getChildCount());
        for (Map.Entry<String, String> v : new TreeMap<>(engine.variables).entrySet())
            System.out.println(v.getKey() + " = " + v.getValue());
        engine.release();
    }
}
