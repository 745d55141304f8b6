/*
 * Relays Google Mobile Ads interstitial AdListener events to one of two listener kinds: a
 * mediation listener or a custom-event listener. Each constructor fills exactly one listener field
 * and sets the other to null, so every relayed event reaches only the listener that was supplied.
 * The mediation listener also receives the owning adapter with each event. Loaded, failed-to-load,
 * opened, left-application and closed events are relayed; click and impression events are only
 * logged.
 */
package com.selnenex.ads.customevents.admob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdmobInterstitialEventForwarder extends AdListener
{

    final protected static String TAG = AdmobInterstitialEventForwarder.class.getSimpleName();

    /**
     * Null when this forwarder was built for a custom-event request.
     */
    private final MediationInterstitialListener mediationListener;
    /**
     * Null when this forwarder was built for a mediation request.
     */
    private final CustomEventInterstitialListener customEventListener;
    /**
     * Passed as the first argument to every mediation callback. The custom-event callbacks do not
     * use it.
     */
    private final AdmobAdapter adapter;

    /**
     * Used by the mediation overload of AdmobAdapter.requestInterstitialAd.
     */
    public AdmobInterstitialEventForwarder(MediationInterstitialListener mediationListener, AdmobAdapter adapter)
    {
        super();

        this.mediationListener = mediationListener;
        this.customEventListener = null;
        this.adapter = adapter;
    }

    /**
     * Used by the custom-event overload of AdmobAdapter.requestInterstitialAd, which receives a
     * zoneId.
     */
    public AdmobInterstitialEventForwarder(CustomEventInterstitialListener customEventListener, AdmobAdapter adapter)
    {
        super();

        this.mediationListener = null;
        this.customEventListener = customEventListener;
        this.adapter = adapter;
    }

    /**
     * Nothing is passed on here; the event is written to the log only.
     */
    @Override
    public void onAdClicked()
    {
        Log.d(TAG, "AdmobInterstitialEventForwarder.onAdClicked()");
    }

    @Override
    public void onAdImpression()
    {
        Log.d(TAG, "AdmobInterstitialEventForwarder.onAdImpression()");
    }

    @Override
    public void onAdLoaded()
    {

        Log.d(TAG, "AdmobInterstitialEventForwarder.onAdLoaded()");
        // The null checks pick out the listener that the constructor filled in. The same pattern
        // repeats in each relaying callback below.
        if (mediationListener != null)
        {
            mediationListener.onAdLoaded(adapter);
        }
        if (customEventListener != null)
        {
            customEventListener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // The SDK error code reaches either listener unchanged. For example, a code of 3 arrives
        // as 3.
        Log.d(TAG, "AdmobInterstitialEventForwarder.onAdFailedToLoad(" + errorCode + ")");
        if (mediationListener != null)
        {
            mediationListener.onAdFailedToLoad(adapter, errorCode);
        }
        if (customEventListener != null)
        {
            customEventListener.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onAdOpened()
    {
        Log.d(TAG, "AdmobInterstitialEventForwarder.onAdOpened()");
        if (mediationListener != null)
        {
            mediationListener.onAdOpened(adapter);
        }
        if (customEventListener != null)
        {
            customEventListener.onAdOpened();
        }
    }

    @Override
    public void onAdLeftApplication()
    {
        Log.d(TAG, "AdmobInterstitialEventForwarder.onAdLeftApplication()");
        // The mediation listener gets the adapter, while the custom-event listener receives the
        // event with no arguments.
        if(mediationListener != null)
        {
            mediationListener.onAdLeftApplication(adapter);
        }
        if(customEventListener != null)
        {
            customEventListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdClosed()
    {
        Log.d(TAG, "AdmobInterstitialEventForwarder.onAdClosed()");
        // Closing is relayed the same way as the other events; the adapter does not release or
        // reload the ad here.
        if (mediationListener != null)
        {
            mediationListener.onAdClosed(adapter);
        }
        if (customEventListener != null)
        {
            customEventListener.onAdClosed();
        }
    }

}
