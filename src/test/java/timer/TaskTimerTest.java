/*
 * Checks TaskTimer scheduling on the main looper, where time moves only through idle. Runs are
 * counted from GameApp log messages that read exactly task followed by the task's name.
 */
package timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ss.fire.utils.Utils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tracking.Tracker;

@RunWith(RobolectricTestRunner.class)
public class TaskTimerTest {

    private static long runs(String name) {
        return ShadowLog.getLogsForTag("GameApp").stream().filter(item -> item.msg.equals("task " + name)).count();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tasksRunAfterTheirDelayEveryIntervalAndATrackPushesThemBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.Init(activity);
        TaskTimer.Task banner = new TaskTimer.Task();
        banner.name = "asb";
        banner.interval = 10000;
        banner.repeatCount = -1;
        TaskTimer.schedule(banner, 5000);
        TaskTimer.Task limited = new TaskTimer.Task();
        limited.name = "other";
        limited.interval = 1000;
        limited.repeatCount = 2;
        TaskTimer.schedule(limited, 0);
        TaskTimer.start(activity);

        // asb, delayed 5 s, has not run at 4.9 s and has run once at 5.1 s; after the track at
        // 11.1 s it still has one run at 20.1 s and two at 21.2 s; other, with interval 1 s and
        // repeatCount 2, has run exactly twice by then.
        idle(4900);
        assertEquals(0, runs("asb"));
        idle(200);
        assertEquals(1, runs("asb"));
        idle(6000); // at 11.1 s a shown banner is tracked: the next run waits until 21.1 s
        Tracker.track("asb");
        idle(9000);
        assertEquals(1, runs("asb"));
        idle(1100);
        assertEquals(2, runs("asb"));
        assertEquals(2, runs("other"));
    }
}
