// Stand-in for the Google Mobile Ads SDK (legacy API), which no registry serves: only what AdmobAdapter calls.
// A plain blank rewarded video: a load answers on the main looper, and fails with
// ERROR_CODE_INVALID_REQUEST for an empty ad unit id; show opens and starts the ad, which then
// completes on the main looper, rewards an item whose type is the ad unit id and amount 1, and
// closes. destroy drops the loaded ad.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private static RewardedVideoAd shown;
    private RewardedVideoAdListener listener;
    private String loadedAdUnitId;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                loadedAdUnitId = adUnitId;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loadedAdUnitId != null;
    }

    public void show() {
        final String adUnitId = loadedAdUnitId;
        loadedAdUnitId = null;
        shown = this;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardedVideoCompleted();
            // The real SDK takes the reward's type and amount from the ad unit's settings.
            listener.onRewarded(new RewardItem() {
                public String getType() {
                    return adUnitId;
                }

                public int getAmount() {
                    return 1;
                }
            });
            listener.onRewardedVideoAdClosed();
        });
    }

    /** The user's tap on the last ad shown. */
    public static void tapShown() {
        shown.listener.onRewardedVideoAdLeftApplication();
    }

    /** A blank ad has no playback to pause. */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        loadedAdUnitId = null;
    }
}
