/*
 * Keeps the last resumed activity in a static field and clears it when that same activity is
 * destroyed. Any activity can call attach; only the first call for a given application registers
 * the callbacks.
 */
package tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the current (resumed) activity of the application.
 */
public class ActivityTracker {
    private static Activity current;
    private static Application trackedApplication;

    public static void attach(Activity activity) {
        Application application = activity.getApplication();
        // Without this check, each attach would add another set of callbacks.
        if (application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                current = a;
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Clears the field only when the destroyed activity is the current one, so
                // destroying a background activity keeps the resumed one.
                if (current == a) current = null;
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    /**
     * Returns null before any activity has resumed since attach, and after the current one is
     * destroyed.
     */
    public static Activity getCurrent() {
        return current;
    }
}
