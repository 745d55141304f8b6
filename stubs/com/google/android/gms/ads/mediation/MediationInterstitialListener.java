// Stand-in for the Google Mobile Ads SDK (legacy API), which no registry serves: only what AdmobAdapter calls.
package com.google.android.gms.ads.mediation;

/**
 * Unlike the real listener, declares no onAdClicked.
 */
public interface MediationInterstitialListener {
    void onAdLoaded(MediationInterstitialAdapter adapter);

    void onAdFailedToLoad(MediationInterstitialAdapter adapter, int errorCode);

    void onAdOpened(MediationInterstitialAdapter adapter);

    void onAdLeftApplication(MediationInterstitialAdapter adapter);

    void onAdClosed(MediationInterstitialAdapter adapter);
}
