package com.talretix.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ads.AdManager;

import com.vivo.mobilead.manager.VivoAdManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a JVM of its own: no reward ad may be loaded before it starts. */
@RunWith(RobolectricTestRunner.class)
public class RewardToUnityTest extends UnityHostTestBase {

    @Test
    public void rewardReachesUnityAndBusyRequestsAreRefused() throws Exception {
        idle(1100); // init() sets the video callback
        VivoAdManager.getInstance().setFill(false);
        AdManager.showRewardVideo("reward");
        idle(500);
        assertEquals(List.of("failed"), unity);

        unity.clear();
        VivoAdManager.getInstance().setFill(true);
        AdManager.showRewardVideo("reward");
        idle(500);
        assertTrue(AdManager.rewardPlaying);
        AdManager.showRewardVideo("reward");
        AdManager.showRewardVideo("reward");
        assertEquals(List.of("failed", "failed"), unity);
        // The third is let through, but the platform puts no ad over the playing one.
        AdManager.showRewardVideo("reward");
        idle(500);
        assertEquals(List.of("failed", "failed", "failed"), unity);

        unity.clear();
        idle(3000);
        assertEquals(3, unity.size());
        assertEquals("opened", unity.get(0));
        JSONObject placement = new JSONObject(unity.get(1).substring("rewarded ".length()));
        assertEquals("DefaultRewardedVideo", placement.getString("placement_name"));
        assertEquals("closed", unity.get(2));
        assertFalse(AdManager.rewardPlaying);
    }

}
