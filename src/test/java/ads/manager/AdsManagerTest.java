/*
 * Exercises AdsManager under Robolectric. Each test starts from the base class's initialised
 * singleton and a fresh activity, makes a call, advances the main looper with idle, and then
 * checks the listener calls recorded in events or the views left in the window.
 * VivoAdManager.getInstance().setFill(false) makes the next loads fail, and the base class turns
 * filling back on before each test. Placement ids such as reward_101 belong to the config that an
 * init with an empty string loads.
 */
package ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ads.layout.SizeMode;
import app.ads.AdManager;

import com.ss.lib_ads.api.VivoPlatformProvider;
import com.ss.lib_ads.platform.AdPlatformProvider;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest extends AdsTestBase {
    /**
     * The cast exposes the provider's public fields (appId, extraData, extraInfo, autoShow,
     * appKey, appSecret) that the assertions read directly.
     */
    private final VivoPlatformProvider vivo = (VivoPlatformProvider) AdPlatformProvider.get(AdPlatform.VIVO);

    @Test
    public void initReadsTheGivenJsonOrTheAssetConfig() {
        assertTrue(ads.isInitialized());
        assertTrue(ads.isPlatformLoaded());
        assertEquals("reward_101", ads.getPlacementId("reward"));
        assertEquals("video_103", ads.getVideoId());

        ads.setExtraData("data");
        ads.setExtraInfo("info");
        ads.setAutoShow(false);
        // A non-empty JSON string replaces the config: the reward placement becomes r7, and with
        // no video placement listed getVideoId becomes empty. The extra data, info and auto-show
        // flag set just before reach the provider during this init.
        assertTrue(ads.init(RuntimeEnvironment.getApplication(),
                "[{platformName:'vivo',appId:'7',appKey:'k',placements:[{adType:'reward',placementId:'r7'}]}]"));
        assertEquals("r7", ads.getPlacementId("reward"));
        assertEquals("", ads.getVideoId());
        assertEquals("7", vivo.appId);
        assertEquals("data", vivo.extraData);
        assertEquals("info", vivo.extraInfo);
        assertFalse(vivo.autoShow);

        // An entry without placements is rejected, and appId stays 7 afterwards; initWithPlatform
        // returns the same manager.
        assertFalse(ads.init(RuntimeEnvironment.getApplication(), "[{platformName:'vivo',appId:'8'}]"));
        assertSame(ads, ads.initWithPlatform(RuntimeEnvironment.getApplication(), AdPlatform.VIVO));
        assertEquals("7", vivo.appId);
    }

    @Test
    public void interstitialReportsShownClickedClosedFailedAndNoAd() {
        AdInteractionListener listener = recorder(AdInteractionListener.class);
        // Nothing is loaded yet, so this returns false, yet after 300 ms the ad is showing in a
        // dialog.
        assertFalse(ads.showInterstitialIfReady("interaction", activity, 100, 100, listener));
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        findAd(dialog.getWindow().getDecorView(), "interaction_102").performClick();
        dialog.dismiss();
        idle(10);
        // The click and the dismiss reach the interaction listener as these three callbacks in
        // this order.
        assertEquals(List.of("onAdRewarded", "onAdImpression", "onAdCompleted"), events);

        events.clear();
        VivoAdManager.getInstance().setFill(false);
        ads.showInterstitialIfReady("interaction", activity, 100, 100, listener);
        idle(300);
        // With fill off, the failed load reaches this listener only as onAdSkipped.
        assertEquals(List.of("onAdSkipped"), events);

        // Loaded, but the activity is gone by the time it is shown.
        events.clear();
        VivoAdManager.getInstance().setFill(true);
        // A show with no listener gets the interstitial loaded, so the show below finds it ready.
        ads.showFullScreenAd("interaction", activity, 0, 0);
        idle(300);
        activity.finish();
        // The ad is ready, so this returns true, but with the activity finishing the listener
        // hears only onAdClosed.
        assertTrue(ads.showInterstitialIfReady("interaction", activity, 100, 100, listener));
        assertEquals(List.of("onAdClosed"), events);
    }

    @Test
    public void interactionAdReportsThroughTheNativeListener() {
        AdNativeListener listener = recorder(AdNativeListener.class);
        ads.showInteractionAd("interaction", activity, listener);
        idle(300);
        // The native listener sees load, render, view-ready and exposure in order; dismissing the
        // dialog appends onAdDismissed as the fifth event.
        assertEquals(List.of("onAdLoaded", "onAdRendered", "onAdViewReady", "onAdExposed"), events);
        ShadowDialog.getLatestDialog().dismiss();
        idle(10);
        assertEquals("onAdDismissed", events.get(4));

        events.clear();
        VivoAdManager.getInstance().setFill(false);
        ads.showInteractionAd("interaction", activity, listener);
        idle(300);
        assertEquals(List.of("onAdFailed"), events);
    }

    @Test
    public void videoAdsLoadShowAndFollowTheVideoListener() {
        // After a preload and a full-screen show of video_sdk, a video is ready and the reward
        // placement also reports ready.
        ads.preloadVideoAds(activity, 0, 0);
        ads.showFullScreenAd("video_sdk", activity, 0, 0);
        idle(300);
        assertTrue(ads.isVideoAvailable());
        assertTrue(ads.isAdAvailable("video_sdk"));
        assertTrue(ads.isAdReady("reward"));

        // Playing sets AdManager.rewardPlaying and uses up the ready video; the playback has ended
        // after 3.1 s of looper time.
        ads.showVideoAd(activity, 0, 0, AdManager.interstitialVideoListener, false);
        assertTrue(AdManager.rewardPlaying);
        assertFalse(ads.isVideoAvailable());
        idle(3100);
        assertFalse(AdManager.rewardPlaying);
        // Full screen: still a show, loading first.
        ads.showVideoAd(activity, 0, 0, AdManager.interstitialVideoListener, true);
        idle(300);
        // Nothing was loaded, so rewardPlaying being true again after 300 ms shows that the call
        // loaded and then played.
        assertTrue(AdManager.rewardPlaying);
    }

    @Test
    public void bannersSitOnTheWindowAndBannerViewsReport() {
        FrameLayout content = (FrameLayout) content();
        // Width 320 at scale 2 gives a 640-pixel holder, the parent of the ad's text view.
        ads.showBannerAd("banner", activity, 320, 50, 2f);
        idle(300);
        // Gravity, size and visibility changes are made on this holder, so the assertions read its
        // layout parameters rather than the ad view's.
        View holder = findAd(content, "banner_106").getParent() instanceof View
                ? (View) findAd(content, "banner_106").getParent() : null;
        assertEquals(640, holder.getLayoutParams().width);
        ads.showBannerAdAt("banner", activity, Gravity.TOP);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) holder.getLayoutParams()).gravity);
        // The height is taken as given, 40, without the scale of 2 passed to showBannerAd.
        ads.resizeBannerAd("banner", activity, 300, 40);
        assertEquals(40, holder.getLayoutParams().height);
        ads.closeBannerAd("banner", activity);
        assertEquals(View.GONE, holder.getVisibility());
        // Showing a closed banner makes the same holder visible again at once, with no looper time
        // for a new load.
        ads.showBannerAd("banner", activity, 0, 0, 1f);
        assertEquals(View.VISIBLE, holder.getVisibility());
        ads.destroyBannerAd("banner", activity);
        assertNull(findAd(content, "banner_106"));
        // Shown for another activity, the banner goes onto that one's window.
        ads.showBannerAd("banner", activity, 0, 0, 1f);
        idle(300);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ads.showBannerAdAt("banner", other, Gravity.TOP);
        idle(300);
        // The banner moves rather than being copied: it is gone from the first activity's content
        // and present in the other's.
        assertNull(findAd(content, "banner_106"));
        assertNotNull(findAd(other.findViewById(android.R.id.content), "banner_106"));

        // This view is added under the given parent, and the list holds exactly onAdShow then
        // onAdClick.
        View view = ads.createBannerView("banner", activity, content, 0, 0, 1f, recorder(AdListener.class));
        idle(300);
        assertEquals(content, view.getParent());
        findAd(view, "banner_106").performClick();
        assertEquals(List.of("onAdShow", "onAdClick"), events);
    }

    @Test
    public void splashReportsToItsListenerAndClearsItsParams() {
        SplashAdListener listener = recorder(SplashAdListener.class);
        ads.setSplashParams("My Game", "Fun", "", "");
        // The listener is stored in SplashListenerHolder at once, before any looper time passes.
        ads.showSplashAd("splash", activity, "", 5000, true, listener);
        assertSame(listener, SplashListenerHolder.getInstance().getSplashListener());
        idle(300);
        assertNotNull(findAd(content(), "My Game Fun"));
        // Within 3 s more the splash has closed on its own, well before its 5000 ms limit.
        idle(3000);
        assertNull(findAd(content(), "splash_105"));
        assertEquals(List.of("onSplashShown", "onSplashClosed"), events);

        events.clear();
        ads.showSplashAd("splash", activity, "", 5000, true, listener);
        idle(300);
        // The title and description are no longer shown, so the splash params apply to one splash
        // only.
        assertNull(findAd(content(), "My Game"));
        findAd(content(), "splash_105").performClick(); // skip
        // A click closes it at once and gives the same two callbacks as the timed close.
        assertEquals(List.of("onSplashShown", "onSplashClosed"), events);

        events.clear();
        ads.showSplashAd("splash", activity, "", 100, true, listener);
        idle(300);
        // With a 100 ms limit, the listener hears only onSplashTimeout.
        assertEquals(List.of("onSplashTimeout"), events);

        events.clear();
        VivoAdManager.getInstance().setFill(false);
        ads.showPreSplashAd("splash", activity, "", 5000, true, listener);
        ads.showPreSplashAd("splash", activity, "", 5000, true, listener);
        idle(300);
        // With fill off, the two calls give three events in this order, with a single load failure
        // between the two onSplashFinished calls.
        assertEquals(List.of("onSplashFinished", "onSplashLoadFailed", "onSplashFinished"), events);
    }

    @Test
    public void feedAndNativeViewsReport() {
        AdRevenueListener listener = recorder(AdRevenueListener.class);
        ads.showFeedAd("feed", activity, 0, 0, 1f);
        View feed = ads.createFeedView("feed", activity, content(), 0, 0, true, listener);
        // With a null parent, the ad view is searched in its own tree instead of under content.
        View ad = ads.createAdView("native", activity, SizeMode.Percent, null, 0, 0, true, listener);
        View nat = ads.createNativeView("native", activity, content(), 0, 0, true, listener);
        idle(300);
        assertNotNull(findAd(content(), "feed_108"));
        assertNotNull(findAd(feed, "feed_108"));
        assertNotNull(findAd(ad, "native_107"));
        assertEquals(content(), nat.getParent());
        assertEquals(List.of("onAdLoaded", "onAdShown", "onAdLoaded", "onAdLoaded", "onAdShown"), events);
    }

    @Test
    public void settingsReachThePlatformAndMissingPlacementsDoNothing() {
        AdStatusListener listener = recorder(AdStatusListener.class);
        // A disabled placement neither shows nor keeps a preloaded ad. It is enabled again before
        // the test goes on, because the manager is a shared singleton.
        ads.setAdEnabled("reward", false);
        assertFalse(ads.showRewardAdById("reward", activity, listener, "", ""));
        ads.preloadAd("reward", activity, 0, 0);
        idle(300);
        assertFalse(ads.isAdAvailable("reward"));
        ads.setAdEnabled("reward", true);

        ads.preloadVideoAds(activity, 0, 0);
        idle(300);
        assertFalse(ads.isAdReady("video_sdk")); // loaded as a video ad
        ads.setPlacementConfig("video_sdk");
        // setPlacementConfig makes the loaded video count as ready for that placement id.
        assertTrue(ads.isAdReady("video_sdk"));

        ads.setAppKey("key2");
        ads.setAppSecret("secret");
        assertEquals("key2", vivo.appKey);
        assertEquals("secret", vivo.appSecret);
        ads.setDebugMode(true);
        // Debug mode reads back as test mode.
        assertTrue(ads.isTestMode());

        // Unknown placements return false or null and call no listener, so events stays empty
        // after the looper runs.
        assertFalse(ads.showRewardAdById("none", activity, listener, "", ""));
        ads.showVideoAdByType("none", activity, 0, 0, recorder(AdInteractionListener.class), false);
        assertNull(ads.createBannerView("none", activity, null, 0, 0, 1f, recorder(AdListener.class)));
        idle(300);
        assertEquals(List.of(), events);
    }
}
