package com.talretix.unitybridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start (mvn -Pstart test): MainActivity under Robolectric with the stand-ins; the
 * main looper is idled past the delayed steps of onCreate and the app's log is printed.
 * -Dstart.seconds=N idles N seconds (default 10).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        int seconds = Integer.getInteger("start.seconds", 10);
        Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < seconds; i++) {
            // The vivo login answers from a timer thread; give it real time too.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
