/*
 * Drives the adapter through three hosting contracts in turn: mediation interstitial, custom-event
 * interstitial, and rewarded video. Each contract gets its own adapter instance and its own
 * Events. The stub SDK delivers loads, closes and rewards only when the main looper runs, so every
 * request and show is followed by idle(). The test asserts nothing; it only prints the callbacks.
 */
package com.selnenex.ads.customevents.admob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.selnenex.ads.customevents.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays AdMob mediation's part: makes the adapter from its class name, requests and shows an
 * interstitial on each path and a rewarded video, and prints what each listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobHostExample {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Needs a public no-argument constructor. Each call makes a new instance, so the three flows
     * share no state.
     */
    private static Object adapter() throws Exception {
        return Class.forName("com.selnenex.ads.customevents.admob.AdmobAdapter").getDeclaredConstructor().newInstance();
    }

    /**
     * Runs the tasks posted to Robolectric's paused main looper. Without it, nothing the stub SDK
     * posts, such as a load result, a close or a reward, would ever reach the listener.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediation() throws Exception {
        Bundle serverParameters = new Bundle();
        // The mediation contracts read the ad unit id from the "parameter" key. The adapter test
        // shows that an empty bundle fails to load.
        serverParameters.putString("parameter", "example-interstitial-unit");
        MediationInterstitialAdapter interstitial = (MediationInterstitialAdapter) adapter();
        interstitial.requestInterstitialAd(context, new Events(interstitial).listener(MediationInterstitialListener.class), serverParameters, null, null);
        idle();
        // Shown only after idle(), since the load completes only when the looper runs, and a show
        // before that opens nothing.
        interstitial.showInterstitial();
        // Acts on the ad the stub showed last, so it must follow showInterstitial. The idle() that
        // follows brings the close.
        InterstitialAd.tapShown();
        idle();

        CustomEventInterstitial customEvent = (CustomEventInterstitial) adapter();
        // The custom-event contract takes its server parameter as a plain string rather than a
        // Bundle.
        customEvent.requestInterstitialAd(context, new Events(customEvent).listener(CustomEventInterstitialListener.class), "zone-example", null, null);
        idle();
        customEvent.showInterstitial();
        idle();

        MediationRewardedVideoAdAdapter rewarded = (MediationRewardedVideoAdAdapter) adapter();
        // initialize must come before loadAd; it reports success to the listener straight away.
        rewarded.initialize(context, null, "player-1", new Events(rewarded).listener(MediationRewardedVideoAdListener.class), null, null);
        // The same bundle is reused with its key overwritten, so the reward's type prints as
        // "example-rewarded-unit".
        serverParameters.putString("parameter", "example-rewarded-unit");
        rewarded.loadAd(null, serverParameters, null);
        idle();
        rewarded.showVideo();
        RewardedVideoAd.tapShown();
        idle();
        // Destroyed after the close, since onDestroy drops any loaded ad.
        rewarded.onDestroy();
    }
}
