// Stand-in for the Google Mobile Ads SDK (legacy API), which no registry serves: only what AdmobAdapter calls.
// A plain blank ad: a load answers on the main looper, and fails with ERROR_CODE_INVALID_REQUEST
// for an empty ad unit id; show opens the ad, which closes on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class InterstitialAd {
    private static InterstitialAd shown;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Here a second call just replaces the id; the real InterstitialAd throws
     * IllegalStateException when the ad unit id is set twice.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        shown = this;
        listener.onAdOpened();
        new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
    }

    /** The user's tap on the last ad shown. */
    public static void tapShown() {
        shown.listener.onAdClicked();
        shown.listener.onAdLeftApplication();
    }
}
