package timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.ads.AdManager;
import ads.manager.AdsManager;

import com.ss.fire.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the app's automatic ad tasks on the main looper: each after its delay, then every interval.
 * A task stamped since its last run (Tracker.track) waits a full interval from that stamp.
 */
public class TaskTimer {

    public static class Task {
        public long interval;
        /** Runs left; -1 runs forever. */
        public int repeatCount;
        public long timeout;
        /** SystemClock.uptimeMillis of the last run or stamp; 0 before the first. */
        public long lastRunTime;
        public String name;
        long delay;
        boolean started;
    }

    private static final Map<String, Task> tasks = new LinkedHashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void schedule(Task task, long delayMs) {
        task.delay = delayMs;
        tasks.put(task.name, task);
    }

    /** Starts the scheduled tasks that are not running yet. */
    public static void start(Context context) {
        for (final Task task : tasks.values()) {
            if (task.started) continue;
            task.started = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tick(task, this);
                }
            }, task.delay);
        }
    }

    public static Task find(String name) {
        return tasks.get(name);
    }

    private static void tick(Task task, Runnable self) {
        long now = SystemClock.uptimeMillis();
        long due = task.lastRunTime + task.interval;
        if (task.lastRunTime != 0 && due > now) {
            handler.postDelayed(self, due - now);
            return;
        }
        if (task.repeatCount == 0) {
            tasks.remove(task.name);
            return;
        }
        if (task.repeatCount > 0) task.repeatCount--;
        task.lastRunTime = now;
        run(task.name);
        handler.postDelayed(self, task.interval);
    }

    private static void run(String name) {
        Utils.i("task " + name);
        if ("apad".equals(name)) {
            AdManager.showInteractionAd();
        } else if ("asb".equals(name)) {
            AdsManager.getInstance().showBannerAd("banner", Utils.getUnityActivity(), 0, 0,
                    Utils.getUnityActivity().getResources().getDisplayMetrics().density);
        }
    }
}
