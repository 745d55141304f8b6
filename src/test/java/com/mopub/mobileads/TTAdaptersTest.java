/*
 * Tests the three adapter classes by calling them the way the ad SDK does and comparing the
 * listener calls that Events records as strings against expected lists. start resets shared state
 * so results do not depend on test order: the rewarded adapter's static sIsInitialized flag, the
 * manager's activity and listener, and its rewarded ad data. Loads and shows post their callbacks,
 * so each step that expects a result runs idle first.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.selnenex.ads.customevents.Events;
import com.selnenex.ads.customevents.ttmopub.TTAdapterConfiguration;
import com.selnenex.ads.customevents.ttmopub.TTInterstitial;
import com.selnenex.ads.customevents.ttmopub.TTRewardedVideo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The TikTok adapters as MoPub calls them, from MoPub's package. */
@RunWith(RobolectricTestRunner.class)
public class TTAdaptersTest {
    private static final String AD_UNIT = "mopub-unit";
    private final Events events = new Events(null);
    /**
     * A mutable copy, since tests remove and put keys; appKey, appName and adUnit are the keys the
     * adapters check.
     */
    private final Map<String, String> extras = new HashMap<>(Map.of("appKey", "app-1", "appName", "Game", "adUnit", "code-1"));
    private Activity activity;
    private TTAdapterConfiguration configuration;

    @Before
    public void start() throws Exception {
        // Each test loads as the process's first rewarded video.
        Field initialized = TTRewardedVideo.class.getDeclaredField("sIsInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new configuration is the one the adapters share, with no SDK set up yet.
        configuration = new TTAdapterConfiguration();
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideoManager.updateActivity(activity);
        MoPubRewardedVideoManager.setVideoListener(events.listener(MoPubRewardedVideoListener.class));
        // Clears ad units left by earlier tests, so hasVideo and getCustomEvent see only this
        // test's.
        MoPubRewardedVideoManager.getRewardedAdData().clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkInitNeedsAppKeyAndName() {
        OnNetworkInitializationFinishedListener listener = events.listener(OnNetworkInitializationFinishedListener.class);
        extras.remove("appName");
        // Same listener both times: without appName the configuration reports
        // ADAPTER_CONFIGURATION_ERROR, and with it ADAPTER_INITIALIZATION_SUCCESS.
        configuration.initializeNetwork(activity, extras, listener);
        extras.put("appName", "Game");
        configuration.initializeNetwork(activity, extras, listener);
        // The expected strings carry the configuration class through toString, so they read "class
        // " followed by its name.
        String name = TTAdapterConfiguration.class.toString();
        assertEquals(List.of("onNetworkInitializationFinished(" + name + ", ADAPTER_CONFIGURATION_ERROR)",
                "onNetworkInitializationFinished(" + name + ", ADAPTER_INITIALIZATION_SUCCESS)"), events);
        assertNotNull(configuration.getTTAd());
        assertEquals("TikTok 1.9.8.3 1.9.8", configuration.getMoPubNetworkName() + " "
                + configuration.getAdapterVersion() + " " + configuration.getNetworkSdkVersion());
    }

    @Test
    public void sdkErrorCodesMapByRange() {
        int[] codes = {-2, 20000, 20001, 39999, 40000, 49999, 50000, 50001};
        // The arrays pair by index, with codes just inside and outside each range: 49999 still
        // maps to ADAPTER_CONFIGURATION_ERROR while 50000 falls to UNSPECIFIED, and 20000 gives
        // AD_SUCCESS while 20001 gives NO_FILL.
        MoPubErrorCode[] expected = {MoPubErrorCode.NO_CONNECTION, MoPubErrorCode.AD_SUCCESS, MoPubErrorCode.NO_FILL,
                MoPubErrorCode.UNSPECIFIED, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR,
                MoPubErrorCode.UNSPECIFIED, MoPubErrorCode.INTERNAL_ERROR};
        for (int i = 0; i < codes.length; i++) {
            // Putting the code in the message shows which pair failed.
            assertEquals("code " + codes[i], expected[i], TTAdapterConfiguration.getMoPubErrorCode(codes[i]));
        }
    }

    @Test
    public void interstitialLoadsShowsAndReportsClick() {
        CustomEventInterstitial interstitial = new TTInterstitial();
        interstitial.loadInterstitial(activity, events.listener(CustomEventInterstitial.CustomEventInterstitialListener.class), new HashMap<>(), extras);
        // idle delivers the posted load result before show; the last case of the next test shows
        // that showing first fails.
        idle();
        interstitial.showInterstitial();
        // A tap on the shown ad yields shown, impression, clicked and dismissed, in that order
        // once idle runs.
        TTFullScreenVideoAd.tapShown();
        idle();
        assertEquals(List.of("onInterstitialLoaded()", "onInterstitialShown()", "onInterstitialImpression()",
                "onInterstitialClicked()", "onInterstitialDismissed()"), events);
    }

    @Test
    public void interstitialFailsWithoutKeysOnSdkErrorAndBeforeLoad() {
        CustomEventInterstitial.CustomEventInterstitialListener listener = events.listener(CustomEventInterstitial.CustomEventInterstitialListener.class);
        extras.remove("appName");
        ((CustomEventInterstitial) new TTInterstitial()).loadInterstitial(activity, listener, new HashMap<>(), extras);
        extras.put("appName", "Game");
        extras.remove("adUnit");
        ((CustomEventInterstitial) new TTInterstitial()).loadInterstitial(activity, listener, new HashMap<>(), extras);
        extras.put("adUnit", "");
        ((CustomEventInterstitial) new TTInterstitial()).loadInterstitial(activity, listener, new HashMap<>(), extras);
        idle();
        extras.put("adUnit", "code-1");
        CustomEventInterstitial interstitial = new TTInterstitial();
        interstitial.loadInterstitial(activity, listener, new HashMap<>(), extras);
        interstitial.showInterstitial();
        // Expected: missing appName and missing adUnit each give NETWORK_NO_FILL, an empty adUnit
        // gives ADAPTER_CONFIGURATION_ERROR, and showing right after a load with no idle between
        // gives NETWORK_NO_FILL.
        assertEquals(List.of("onInterstitialFailed(NETWORK_NO_FILL)", "onInterstitialFailed(NETWORK_NO_FILL)", "onInterstitialFailed(ADAPTER_CONFIGURATION_ERROR)",
                "onInterstitialFailed(NETWORK_NO_FILL)"), events);
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewardsThroughTheManager() {
        // Seven events are expected: two load successes from this first response, then started,
        // clicked, completed with one reward and closed from the show and tap, and one load
        // success from the second response.
        MoPubHostExample.adResponse(activity, AD_UNIT, TTRewardedVideo.class.getName(), extras);
        idle();
        assertTrue(MoPubRewardedVideoManager.hasVideo(AD_UNIT));
        MoPubRewardedVideoManager.showVideo(AD_UNIT);
        TTRewardVideoAd.tapShown();
        idle();
        // Only the process's first load also loads from checkAndInitializeSdk.
        MoPubHostExample.adResponse(activity, AD_UNIT, TTRewardedVideo.class.getName(), extras);
        idle();
        String loaded = "onRewardedVideoLoadSuccess(" + AD_UNIT + ")";
        assertEquals(List.of(loaded, loaded, "onRewardedVideoStarted(mopub-unit)", "onRewardedVideoClicked(mopub-unit)",
                "onRewardedVideoCompleted([mopub-unit], 1 Reward)", "onRewardedVideoClosed(mopub-unit)", loaded), events);
    }

    @Test
    public void rewardedVideoShowsOncePerLoad() {
        MoPubHostExample.adResponse(activity, AD_UNIT, TTRewardedVideo.class.getName(), extras);
        idle();
        // Takes the custom event the manager associated with the ad unit, so the adapter can be
        // called directly.
        CustomEventRewardedVideo video = (CustomEventRewardedVideo) MoPubRewardedVideoManager.getRewardedAdData().getCustomEvent(AD_UNIT);
        video.showVideo();
        // One show consumes the loaded ad; the second show, with no new load in between, reports a
        // playback error after idle.
        assertFalse(video.hasVideoAvailable());
        video.showVideo();
        idle();
        assertTrue(events.contains("onRewardedVideoPlaybackError(mopub-unit, NETWORK_NO_FILL)"));
    }

    @Test
    public void onlyTheFirstCheckAndInitializeSdkLoads() throws Exception {
        CustomEventRewardedVideo video = new TTRewardedVideo();
        // Returns true because start reset sIsInitialized, and this call also loads an ad.
        assertTrue(video.checkAndInitializeSdk(activity, new HashMap<>(), extras));
        idle();
        assertTrue(video.hasVideoAvailable());
        video.showVideo();
        video = new TTRewardedVideo();
        // The flag is now set, so a new instance gets false and has no ad until
        // loadWithSdkInitialized.
        assertFalse(video.checkAndInitializeSdk(activity, new HashMap<>(), extras));
        idle();
        assertFalse(video.hasVideoAvailable());
        video.loadWithSdkInitialized(activity, new HashMap<>(), extras);
        idle();
        assertTrue(video.hasVideoAvailable());
    }

    @Test
    public void rewardedVideoMissingKeysFailEachLoadPath() throws Exception {
        extras.remove("appKey");
        // appKey is missing from the first response and appName from the second; each gives
        // exactly one ADAPTER_CONFIGURATION_ERROR failure and no load success.
        MoPubHostExample.adResponse(activity, AD_UNIT, TTRewardedVideo.class.getName(), extras);
        idle();
        // A later load, with the network still not initialized.
        extras.put("appKey", "app-1");
        extras.remove("appName");
        MoPubHostExample.adResponse(activity, AD_UNIT, TTRewardedVideo.class.getName(), extras);
        idle();
        String failed = "onRewardedVideoLoadFailure(mopub-unit, ADAPTER_CONFIGURATION_ERROR)";
        assertEquals(List.of(failed, failed), events);
    }
}
