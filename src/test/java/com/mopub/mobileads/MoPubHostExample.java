/*
 * Walks the ad adapters through the calls the ad SDK's own classes make, with no real ad server.
 * Adapters are created by class name, listeners come from Events, and idle runs posted main-looper
 * work after each load and show so that callbacks fire in order. adResponse is package-visible and
 * is reused by TTAdaptersTest to feed a rewarded ad unit.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mopub.common.AdFormat;
import com.mopub.common.AdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.network.AdResponse;
import com.selnenex.ads.customevents.Events;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays MoPub's part after an ad response has named the TikTok adapters: initializes the network,
 * loads and shows an interstitial, and runs a rewarded video through MoPubRewardedVideoManager,
 * printing what MoPub's listeners receive.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubHostExample {
    private static final String PACKAGE = "com.selnenex.ads.customevents.ttmopub.";

    /**
     * What MoPub does once its ad server has answered a rewarded ad unit with one ad: the ad unit's
     * loader keeps the response, and the manager takes it (it makes the custom event named in it,
     * loads it, and associates it with the ad unit).
     */
    static void adResponse(Activity activity, String adUnitId, String customEventClassName, Map<String, String> serverExtras) {
        RewardedAdsLoaders loaders = MoPubRewardedVideoManager.getAdRequestStatusMapping();
        RewardedAdsLoaders.RewardedVideoRequestListener listener = loaders.new RewardedVideoRequestListener(adUnitId);
        AdResponse response = new AdResponse.Builder().setAdUnitId(adUnitId)
                .setCustomEventClassName(customEventClassName).setServerExtras(serverExtras).build();
        // An anonymous subclass whose initializer runs after the superclass constructor, so the
        // loader already holds the response when it is put in the map.
        loaders.getLoadersMap().put(adUnitId, new AdLoaderRewardedVideo("ad-server", AdFormat.REWARDED_VIDEO, adUnitId, activity, listener) {
            {
                mLastDeliveredResponse = response;
            }

            /** The ad server's waterfall held this one ad. */
            @Override
            public boolean hasMoreAds() {
                return false;
            }
        });
        listener.onSuccess(response);
    }

    private static Object adapter(String className) throws Exception {
        // PACKAGE ends with a dot, so "TTInterstitial" resolves to that class in the adapter
        // package, created through its no-argument constructor.
        return Class.forName(PACKAGE + className).getDeclaredConstructor().newInstance();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so callbacks the adapters post after a load
        // or show run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mopub() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> serverExtras = Map.of("appKey", "example-app", "appName", "Example", "adUnit", "example-code-id");

        AdapterConfiguration configuration = (AdapterConfiguration) adapter("TTAdapterConfiguration");
        // serverExtras carries appKey, appName and adUnit, the keys TTAdaptersTest shows the
        // adapters need.
        configuration.initializeNetwork(activity, serverExtras, new Events(null).listener(OnNetworkInitializationFinishedListener.class));
        System.out.println(configuration.getMoPubNetworkName() + " adapter " + configuration.getAdapterVersion() + ", SDK " + configuration.getNetworkSdkVersion());

        CustomEventInterstitial interstitial = (CustomEventInterstitial) adapter("TTInterstitial");
        interstitial.loadInterstitial(activity, new Events(null).listener(CustomEventInterstitial.CustomEventInterstitialListener.class), new HashMap<>(), serverExtras);
        idle();
        interstitial.showInterstitial();
        // Drives the shown full-screen ad through its events; the idle that follows delivers the
        // resulting listener callbacks.
        TTFullScreenVideoAd.tapShown();
        idle();

        // The manager is initialized with the activity and given its listener before adResponse
        // hands it the response.
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideoManager.setVideoListener(new Events(null).listener(MoPubRewardedVideoListener.class));
        adResponse(activity, "example-mopub-unit", PACKAGE + "TTRewardedVideo", serverExtras);
        // After idle the rewarded load has finished, so showVideo finds a ready ad for the unit.
        idle();
        MoPubRewardedVideoManager.showVideo("example-mopub-unit");
        TTRewardVideoAd.tapShown();
        idle();
    }
}
