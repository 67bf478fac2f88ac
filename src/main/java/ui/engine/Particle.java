package ui.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A tween on the main thread: the value runs from the distance down to 0 in a straight line,
 * reported every step, then the listener hears onFinished (TouchButton.moveTo uses it to bring a
 * slider back).
 */
public class Particle {

    public interface AnimationListener {
        void onProgress(float value);

        void onFinished();
    }

    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param duration time in ms to reach 0
     * @param step     ms between two reports
     * @param distance the starting value
     * @param delta    not used by this straight-line tween
     */
    public void start(final float duration, final float step, final float distance,
                      final AnimationListener listener, float[] delta) {
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = (SystemClock.uptimeMillis() - startTime) / duration;
                if (t >= 1f) {
                    listener.onProgress(0f);
                    listener.onFinished();
                    return;
                }
                listener.onProgress(distance * (1f - t));
                handler.postDelayed(this, (long) step);
            }
        });
    }
}
