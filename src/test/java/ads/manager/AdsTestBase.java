/*
 * Sets up the ad tests. Before each test it turns ad filling on, builds a fresh activity and calls
 * init with an empty string on the AdsManager singleton, whose state carries over from test to
 * test. recorder builds proxy listeners that append each method name to events. idle advances the
 * main looper's clock, and findAd searches a view tree for a TextView by its text.
 */
package ads.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.mobilead.manager.VivoAdManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** An activity, the ad library started on the shipped config, and listeners that record their calls. */
public abstract class AdsTestBase {
    protected final AdsManager ads = AdsManager.getInstance();
    protected final List<String> events = new ArrayList<>();
    protected Activity activity;

    @Before
    public void startAds() {
        VivoAdManager.getInstance().setFill(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads.init(RuntimeEnvironment.getApplication(), "");
    }

    /** A listener of the given type that records "method" for each call it gets. */
    protected <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Methods declared on Object, such as hashCode and toString, run on the test instance
            // and are not recorded, so storing or comparing a listener adds no events.
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            events.add(method.getName());
            return null;
        }));
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static TextView findAd(View view, String text) {
        // The search is depth-first and the first match wins; contains lets a label such as "My
        // Game Fun" be found by part of its text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findAd(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }
}
