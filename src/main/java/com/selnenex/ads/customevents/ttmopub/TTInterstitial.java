/*
 * Bridges MoPub's custom interstitial events to the ad SDK's full-screen video ads.
 * loadInterstitial makes sure the shared TTAdapterConfiguration has initialized the SDK, builds an
 * AdSlot for the ad unit and starts an asynchronous load whose result arrives in
 * InterstitialAdListener. On success the loaded ad is kept in mttFullVideoAd, with an interaction
 * listener that forwards show, click and close events to MoPub. showInterstitial plays that stored
 * ad, and onInvalidate drops it. Impressions and clicks are reported by hand, because automatic
 * tracking is switched off at load time.
 */
package com.selnenex.ads.customevents.ttmopub;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;

import java.util.Map;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_SUCCESS;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;

@Keep
public class TTInterstitial extends CustomEventInterstitial {

    /**
     * Kept from loadInterstitial for showInterstitial, which casts it to Activity, so the context
     * given at load must be an Activity by the time an ad is shown.
     */
    private Context mContext;
    /**
     * Null until a load succeeds, and null again after onInvalidate; showInterstitial checks it to
     * decide between playing the ad and reporting a failure.
     */
    private TTFullScreenVideoAd mttFullVideoAd;

    private static final String ADAPTER_NAME = TTInterstitial.class.getSimpleName();
    private static final String AD_UNIT_ID_KEY = "adUnit";
    private CustomEventInterstitialListener mInterstitialListener;

    /**
     * Taken from getInstance when the adapter is created, so this adapter uses the SDK loader held
     * by that shared configuration object.
     */
    @NonNull
    private TTAdapterConfiguration mTTAdapterConfiguration = TTAdapterConfiguration.getInstance();

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        Log.d("MoPub", "TTInterstitial.loadInterstitial()");

        // 展示和点击由适配器自行上报
        this.setAutomaticImpressionAndClickTracking(false);

        // Stored before validation so that the failure branch below can still notify this
        // listener.
        mContext = context;
        mInterstitialListener = customEventInterstitialListener;

        // Only the key's presence is checked, not its value. serverExtras must not be null. The
        // SDK must also be initialized, which needs appKey and appName the first time.
        if (extrasAreValid(serverExtras) && mTTAdapterConfiguration.initManager(context, serverExtras)) {
            final String adUnit = serverExtras.get(AD_UNIT_ID_KEY);
            // Caches these extras through the MoPub base configuration; this runs only after
            // initManager has succeeded.
            mTTAdapterConfiguration.setCachedInitializationParameters(context, serverExtras);

            try {
                Log.d("MoPub", "AD UNIT = " + adUnit);
                // Only the code id comes from the server extras; the deep link flag, accepted size
                // and orientation are the same for every request.
                AdSlot adSlot = new AdSlot.Builder()
                        // 必选，广告位ID必须填写
                        .setCodeId(adUnit)
                        // 可选的，支持deeplink
                        .setSupportDeepLink(true)
                        // 可选的，代码位宽高的设置
                        .setImageAcceptedSize(1080, 1920)
                        // 可选的，横竖屏
                        .setOrientation(1)
                        .build();
                // The load is asynchronous: nothing is shown or reported here, and the result
                // arrives in a new InterstitialAdListener, which reports back to
                // mInterstitialListener.
                mTTAdapterConfiguration.getTTAd().loadFullScreenVideoAd(
                        adSlot,
                        new InterstitialAdListener()
                );
                MoPubLog.log(adUnit, LOAD_ATTEMPTED, ADAPTER_NAME);
            } catch (NoClassDefFoundError e) {
                MoPubLog.log(LOAD_FAILED, ADAPTER_NAME,
                        NETWORK_NO_FILL.getIntCode(),
                        NETWORK_NO_FILL);
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(NETWORK_NO_FILL);
                }
            }

        } else {
            // Reached both when the adUnit key is missing and when SDK initialization fails; both
            // cases are reported as no fill.
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME,
                    NETWORK_NO_FILL.getIntCode(),
                    NETWORK_NO_FILL);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(NETWORK_NO_FILL);
            }
        }
    }

    @Override
    protected void showInterstitial() {
        Log.d("MoPub", "TTInterstitial.showInterstitial()");
        MoPubLog.log(SHOW_ATTEMPTED, ADAPTER_NAME);
        // A null ad means no load has succeeded, or the adapter was invalidated; MoPub then gets a
        // failure callback instead of a show.
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd((Activity)mContext);
        } else {
            MoPubLog.log(SHOW_FAILED, ADAPTER_NAME,
                    NETWORK_NO_FILL.getIntCode(),
                    NETWORK_NO_FILL);
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(NETWORK_NO_FILL);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Detaching the interaction listener first means the dropped ad no longer holds this
        // adapter's callbacks.
        if (mttFullVideoAd != null) {
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(null);
            mttFullVideoAd = null;
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey(AD_UNIT_ID_KEY);
    }

    /**
     * Receives the result of one load request. It is an inner class so its callbacks can set
     * mttFullVideoAd and reach mInterstitialListener.
     */
    private class InterstitialAdListener implements TTAdNative.FullScreenVideoAdListener {
        @Override
        public void onError(int code, String message) {
            Log.d("MoPub", "TTAdNative.FullScreenVideoAdListener.onError(" + code + ") " + message);

            // The SDK code is mapped three times with the same result: once for the log code, once
            // for the log error and once for the listener. See getMoPubErrorCode for how codes are
            // grouped.
            MoPubLog.log(LOAD_FAILED, ADAPTER_NAME,
                    TTAdapterConfiguration.getMoPubErrorCode(code).getIntCode(),
                    TTAdapterConfiguration.getMoPubErrorCode(code));
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(TTAdapterConfiguration.getMoPubErrorCode(code));
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            Log.d("MoPub", "TTAdNative.FullScreenVideoAdListener.onFullScreenVideoAdLoad");

            MoPubLog.log(LOAD_SUCCESS, ADAPTER_NAME);
            mttFullVideoAd = ttFullScreenVideoAd;
            // The interaction listener is attached before onInterstitialLoaded is sent, so a show
            // started right after the load already has its callbacks in place.
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onAdShow");

                    MoPubLog.log(SHOW_SUCCESS, ADAPTER_NAME);
                    if (mInterstitialListener != null) {
                        // Both shown and impression come from this one SDK callback, because
                        // automatic impression tracking was turned off in loadInterstitial.
                        mInterstitialListener.onInterstitialShown();
                        // 可以手动调用，也可以让mopub sdk自己计算,具体看setAutomaticImpressionAndClickTracking
                        mInterstitialListener.onInterstitialImpression();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    // Only clicks on the video bar reach MoPub as interstitial clicks.
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onAdVideoBarClick");

                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onAdClose");
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialDismissed();
                    }
                }

                @Override
                public void onVideoComplete() {
                    // Completion and skip have no interstitial counterpart here and are only
                    // logged.
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onVideoComplete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("MoPub", "TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.onSkippedVideo");
                }
            });

            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onFullScreenVideoCached() {
            // Loaded was already reported in onFullScreenVideoAdLoad, so caching is only logged.
            Log.d("MoPub", "TTAdNative.FullScreenVideoAdListener.onFullScreenVideoCached");
        }
    }
}
