// Stand-in for the Google Mobile Ads SDK (legacy API), which no registry serves: only what AdmobAdapter calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new instance on every call, whereas the real method returns one shared singleton.
        return new RewardedVideoAd();
    }
}
