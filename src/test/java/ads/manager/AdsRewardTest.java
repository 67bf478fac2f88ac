package ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.mobilead.manager.VivoAdManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reward ad's load state lives in the platform: one JVM, one story. */
@RunWith(RobolectricTestRunner.class)
public class AdsRewardTest extends AdsTestBase {

    @Test
    public void rewardLoadsPlaysAndReports() {
        AdStatusListener listener = recorder(AdStatusListener.class);

        // A failed load reports onVideoError.
        VivoAdManager.getInstance().setFill(false);
        assertTrue(ads.showRewardAdById("reward", activity, listener, "", ""));
        idle(300);
        assertEquals(List.of("onVideoError"), events);

        // Nothing loaded: the show loads and then plays.
        events.clear();
        VivoAdManager.getInstance().setFill(true);
        assertTrue(ads.showRewardAd(activity, listener, "", "", null));
        // A second show while that load runs starts no second load.
        assertTrue(ads.showRewardAd(activity, listener, "", "", null));
        idle(300);
        assertEquals(List.of("onAdReady", "onVideoClose"), events);
        idle(3000);
        assertEquals(List.of("onAdReady", "onVideoClose", "onVideoReward", "onVideoComplete"), events);

        // Preloaded: the show plays at once.
        ads.preloadAd("reward", activity, 0, 0);
        idle(300);
        assertTrue(ads.isAdReady("reward"));
        assertTrue(ads.isAdAvailable("reward"));
        events.clear();
        assertTrue(ads.showRewardAdById("reward", activity, listener, "", ""));
        assertEquals(List.of("onVideoClose"), events);
    }
}
