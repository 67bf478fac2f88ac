package tracking;

import android.os.SystemClock;

import com.ss.fire.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import timer.TaskTimer;

/**
 * Sends an event to Umeng and stamps the automatic task of the same name, which then waits a
 * full interval from now.
 */
public class Tracker {
    public static void track(String name) {
        if (Utils.getUnityActivity() != null) {
            MobclickAgent.onEvent(Utils.getUnityActivity(), name);
        }
        TaskTimer.Task task = TaskTimer.find(name);
        if (task != null) {
            task.lastRunTime = SystemClock.uptimeMillis();
        }
    }
}
