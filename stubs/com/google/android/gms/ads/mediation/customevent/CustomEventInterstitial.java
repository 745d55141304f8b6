// Stand-in for the Google Mobile Ads SDK (legacy API), which no registry serves: only what AdmobAdapter calls.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

/**
 * The real interface extends CustomEvent rather than MediationAdapter.
 */
public interface CustomEventInterstitial extends MediationAdapter {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
            MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();
}
