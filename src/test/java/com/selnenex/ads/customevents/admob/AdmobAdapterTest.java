/*
 * Checks, through Events, the exact sequence of callbacks that AdmobAdapter sends to each host
 * listener, as driven by the blank ads of the stub SDK. Each test requests or loads, runs the main
 * looper with idle() so the posted load result arrives, then shows and taps, and compares the
 * whole recorded list. The tests cover both interstitial contracts, the rewarded video contract,
 * failures on a missing ad unit id or an empty zone, shows attempted before a load completes, and
 * lifecycle calls made before initialize.
 */
package com.selnenex.ads.customevents.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.selnenex.ads.customevents.Events;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance of the class for each test, so every test starts with a new
     * adapter and an empty event list.
     */
    private final AdmobAdapter adapter = new AdmobAdapter();
    private final Events events = new Events(adapter);

    /**
     * Puts the ad unit id under "parameter", the key the mediation contracts read.
     */
    private static Bundle parameter(String adUnitId) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", adUnitId);
        return bundle;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediationInterstitialReportsEachEventWithTheAdapter() {
        adapter.requestInterstitialAd(context, events.listener(MediationInterstitialListener.class), parameter("unit-1"), null, null);
        idle();
        adapter.showInterstitial();
        InterstitialAd.tapShown();
        idle();
        // The adapter appears as "adapter" because Events matches it by identity. The close comes
        // last, after the second idle() runs the close the stub posted.
        assertEquals(List.of("onAdLoaded(adapter)", "onAdOpened(adapter)", "onAdLeftApplication(adapter)", "onAdClosed(adapter)"), events);
    }

    @Test
    public void mediationInterstitialWithoutParameterFailsAndLoadsNothing() {
        adapter.requestInterstitialAd(context, events.listener(MediationInterstitialListener.class), new Bundle(), null, null);
        idle();
        adapter.showInterstitial();
        // The code 1 is the stub's ERROR_CODE_INVALID_REQUEST. The showInterstitial after a failed
        // load adds nothing, so a failed load leaves nothing to show.
        assertEquals(List.of("onAdFailedToLoad(adapter, 1)"), events);
    }

    @Test
    public void customEventInterstitialReportsEachEvent() {
        adapter.requestInterstitialAd(context, events.listener(CustomEventInterstitialListener.class), "zone-1", null, null);
        idle();
        adapter.showInterstitial();
        InterstitialAd.tapShown();
        idle();
        assertEquals(List.of("onAdLoaded()", "onAdOpened()", "onAdLeftApplication()", "onAdClosed()"), events);
    }

    @Test
    public void emptyZoneIdFailsInTheSdk() {
        // An empty zone id still goes out as a request and fails only when the load answers. No
        // onAdLoaded follows.
        adapter.requestInterstitialAd(context, events.listener(CustomEventInterstitialListener.class), "", null, null);
        idle();
        assertEquals(List.of("onAdFailedToLoad(1)"), events);
    }

    @Test
    public void interstitialShowsOnlyOnceLoaded() {
        adapter.requestInterstitialAd(context, events.listener(CustomEventInterstitialListener.class), "zone-1", null, null);
        // Before idle() the load has not answered, so this show is dropped silently rather than
        // queued.
        adapter.showInterstitial();
        assertEquals(List.of(), events);
        idle();
        adapter.showInterstitial();
        // Only onAdOpened follows the show, because the close is posted and the looper is not run
        // again.
        assertEquals(List.of("onAdLoaded()", "onAdOpened()"), events);
    }

    @Test
    public void rewardedVideoInitializesLoadsAndRewards() {
        assertFalse(adapter.isInitialized());
        // initialize reports success without any looper run, and isInitialized turns true at once.
        adapter.initialize(context, null, "user-1", events.listener(MediationRewardedVideoAdListener.class), null, null);
        assertTrue(adapter.isInitialized());
        // Called before any load, so nothing is recorded.
        adapter.showVideo();
        adapter.loadAd(null, parameter("unit-r"), null);
        idle();
        adapter.showVideo();
        RewardedVideoAd.tapShown();
        idle();
        // The show gives opened and started. tapShown gives clicked and left-application, then
        // idle() gives the reward and the close. "1 unit-r" is the stub's amount 1 followed by the
        // ad unit id as the reward type, as Events formats it.
        assertEquals(List.of("onInitializationSucceeded(adapter)", "onAdLoaded(adapter)", "onAdOpened(adapter)",
                "onVideoStarted(adapter)", "onAdClicked(adapter)", "onAdLeftApplication(adapter)",
                "onRewarded(adapter, 1 unit-r)", "onAdClosed(adapter)"), events);
    }

    @Test
    public void rewardedVideoWithoutParameterFails() {
        adapter.initialize(context, null, "user-1", events.listener(MediationRewardedVideoAdListener.class), null, null);
        // An empty bundle carries no ad unit id, so the load fails with code 1, and the later
        // showVideo adds nothing.
        adapter.loadAd(null, new Bundle(), null);
        idle();
        adapter.showVideo();
        assertEquals(List.of("onInitializationSucceeded(adapter)", "onAdFailedToLoad(adapter, 1)"), events);
    }

    @Test
    public void lifecycleReachesTheRewardedAdOnlyAfterInitialize() {
        // Before initialize these calls must not throw, and they record nothing.
        adapter.onPause();
        adapter.onResume();
        adapter.onDestroy();
        adapter.initialize(context, null, "user-1", events.listener(MediationRewardedVideoAdListener.class), null, null);
        adapter.loadAd(null, parameter("unit-r"), null);
        idle();
        adapter.onPause();
        adapter.onResume();
        // After a completed load, onDestroy drops the loaded ad, so the showVideo that follows
        // records nothing and the list ends with onAdLoaded.
        adapter.onDestroy();
        adapter.showVideo();
        assertEquals(List.of("onInitializationSucceeded(adapter)", "onAdLoaded(adapter)"), events);
    }
}
