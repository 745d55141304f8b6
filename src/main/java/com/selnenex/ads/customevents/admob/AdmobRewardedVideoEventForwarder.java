/*
 * Relays rewarded video SDK events to a single MediationRewardedVideoAdListener and passes the
 * owning adapter with each one. It also holds the adapter's initialization state. The flag starts
 * false, and onRewardedVideoInitialized, which AdmobAdapter.initialize calls directly, sets it and
 * reports success. AdmobAdapter.isInitialized reads the flag. The adapter also sends its own
 * missing-ad-unit failure through onRewardedVideoAdFailedToLoad, so that failure reaches the
 * listener the same way an SDK failure does.
 */
package com.selnenex.ads.customevents.admob;

import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

public class AdmobRewardedVideoEventForwarder implements RewardedVideoAdListener
{

    final protected static String TAG = AdmobRewardedVideoEventForwarder.class.getSimpleName();

    private final MediationRewardedVideoAdListener mediationRewardedVideoAdListener;
    /**
     * Defaults to false. Only onRewardedVideoInitialized sets it, and nothing here clears it.
     */
    private boolean isInitialized;

    private final AdmobAdapter adapter;

    public AdmobRewardedVideoEventForwarder(MediationRewardedVideoAdListener mediationRewardedVideoAdListener, AdmobAdapter adapter)
    {
        super();
        this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        this.adapter = adapter;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * Not part of RewardedVideoAdListener; AdmobAdapter.initialize calls it. The flag is set
     * before the listener call, so isInitialized already reads true if the listener checks it
     * during the callback.
     */
    public void onRewardedVideoInitialized()
    {
        isInitialized = true;
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewardedVideoInitialized()");
        mediationRewardedVideoAdListener.onInitializationSucceeded(adapter);
    }

    @Override
    public void onRewarded(RewardItem rewardItem)
    {
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewarded()");
        // The SDK's reward item, with its type and amount, is passed on as received.
        mediationRewardedVideoAdListener.onRewarded(adapter, rewardItem);
    }

    @Override
    public void onRewardedVideoAdLeftApplication()
    {
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewardedVideoAdLeftApplication()");
        // Leaving the app is reported as a click and then as a left-application event, so the
        // listener always sees the click first.
        mediationRewardedVideoAdListener.onAdClicked(adapter);
        mediationRewardedVideoAdListener.onAdLeftApplication(adapter);

    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewardedVideoAdClosed()");
        // Only the close is relayed; no reload is started here.
        mediationRewardedVideoAdListener.onAdClosed(adapter);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewardedVideoAdFailedToLoad(" + errorCode + ")");
        // The AdMob error code is passed on unchanged.
        mediationRewardedVideoAdListener.onAdFailedToLoad(adapter, errorCode);
    }

    @Override
    public void onRewardedVideoAdLoaded()
    {
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewardedVideoAdLoaded()");
        // This signals that showVideo can now display the ad.
        mediationRewardedVideoAdListener.onAdLoaded(adapter);
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewardedVideoAdOpened()");
        mediationRewardedVideoAdListener.onAdOpened(adapter);
    }

    @Override
    public void onRewardedVideoStarted()
    {
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewardedVideoStarted()");
        // Playback start goes to the listener's onVideoStarted, separately from onAdOpened.
        mediationRewardedVideoAdListener.onVideoStarted(adapter);
    }

    @Override
    public void onRewardedVideoCompleted()
    {
        Log.d(TAG, "AdmobRewardedVideoEventForwarder.onRewardedVideoCompleted()");

    }
}
