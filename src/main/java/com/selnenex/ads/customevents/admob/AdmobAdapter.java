/*
 * Adapts Google Mobile Ads interstitial and rewarded video ads to the mediation and custom-event
 * callback interfaces. For interstitials, either requestInterstitialAd overload builds a new
 * InterstitialAd, sets its ad unit id, attaches an AdmobInterstitialEventForwarder wrapping the
 * caller's listener, and starts a load. showInterstitial then displays that ad. For rewarded
 * video, initialize must run before loadAd and showVideo, because it creates the forwarder and
 * fetches the rewarded ad instance that those two methods use. mContext is overwritten by every
 * request and by initialize, and the lifecycle methods pass it to the rewarded ad.
 */
package com.selnenex.ads.customevents.admob;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

@Keep
public class AdmobAdapter implements CustomEventInterstitial, MediationInterstitialAdapter, MediationRewardedVideoAdAdapter
{
	protected static final String TAG = AdmobAdapter.class.getSimpleName();
	/**
	 * Replaced on every requestInterstitialAd call, so showInterstitial always acts on the most
	 * recently requested ad.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Null until initialize runs, which is why the lifecycle methods check it before passing calls
	 * on.
	 */
	private RewardedVideoAd mRewardedVideoAd;
	private AdmobRewardedVideoEventForwarder rewardedVideoEventForwarder;

	/**
	 * Holds the context from the latest request or initialize call; pause, resume and destroy hand
	 * it to the rewarded ad.
	 */
	private Context mContext;

	public AdmobAdapter()
	{
		super();

	}

	@Override
	public void onDestroy()
	{
		// Before initialize this call does nothing, and the same holds for onPause and onResume.
		if (mRewardedVideoAd != null)
		{
			mRewardedVideoAd.destroy(mContext);
		}
	}

	@Override
	public void onPause()
	{
		if (mRewardedVideoAd != null)
		{
			mRewardedVideoAd.pause(mContext);
		}
	}

	@Override
	public void onResume()
	{
		if (mRewardedVideoAd != null)
		{
			mRewardedVideoAd.resume(mContext);
		}
	}

	@Override
	public void requestInterstitialAd(Context context, MediationInterstitialListener mediationInterstitialListener, Bundle serverParameters, MediationAdRequest mediationAdRequest, Bundle networkExtras)
	{
		mContext = context;
		mInterstitialAd = new InterstitialAd(context);
		// The ad unit id is read from the server key "parameter". If the key is missing, the
		// listener gets an invalid-request failure at once, and no ad is created or loaded.
		if (serverParameters.containsKey("parameter"))
		{
			mInterstitialAd.setAdUnitId(serverParameters.getString("parameter"));
		}
		else
		{
			mediationInterstitialListener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
			// No ad unit id, so there is nothing to load
			return;
		}

		Log.w(TAG, "#### Admob Interstitial Request: " + serverParameters.getString("parameter"));
		// The forwarder holds this adapter so that mediation callbacks can name which adapter
		// raised the event.
		mInterstitialAd.setAdListener(new AdmobInterstitialEventForwarder(mediationInterstitialListener, this));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String zoneId, MediationAdRequest mediationAdRequest, Bundle bundle)
	{
		mContext = context;

		mInterstitialAd = new InterstitialAd(context);
		Log.w(TAG, "#### Admob Interstitial Request: " + zoneId);
		// In the custom-event path the zoneId is used as the ad unit id as given, with no presence
		// check.
		mInterstitialAd.setAdUnitId(zoneId);
		mInterstitialAd.setAdListener(new AdmobInterstitialEventForwarder(customEventInterstitialListener, this));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void showInterstitial()
	{
		// The ad is shown only once loading has finished. Otherwise the call is just logged, and
		// no listener hears about it.
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
		else
		{
			Log.d("TAG", "The interstitial wasn't loaded yet.");
		}
	}

	@Override
	public void initialize(Context context, MediationAdRequest adRequest,
			String userId,
			MediationRewardedVideoAdListener listener,
			Bundle serverParameters,
			Bundle networkExtras)
	{
		this.mContext = context;
		// The forwarder must exist before it is registered with the SDK instance, and before it
		// reports initialization.
		rewardedVideoEventForwarder = new AdmobRewardedVideoEventForwarder(listener, this);

		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		mRewardedVideoAd.setRewardedVideoAdListener(rewardedVideoEventForwarder);
		// Success is reported right away, inside this call, so isInitialized returns true as soon
		// as initialize returns.
		rewardedVideoEventForwarder.onRewardedVideoInitialized();
	}

	@Override
	public void loadAd(MediationAdRequest adRequest, Bundle serverParameters, Bundle networkExtras)
	{
		String adUnitId = serverParameters.getString("parameter");
		// TextUtils.isEmpty catches both a missing key (null) and an empty string. The failure
		// goes through the forwarder, so the listener receives it together with this adapter.
		if (TextUtils.isEmpty(adUnitId))
		{
			rewardedVideoEventForwarder.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		Log.w(TAG, "#### Admob Reward Video Request: " + adUnitId);
		// The load result arrives later, through the forwarder's onRewardedVideoAdLoaded or
		// onRewardedVideoAdFailedToLoad.
		mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
	}

	@Override
	public void showVideo()
	{
		if (mRewardedVideoAd.isLoaded())
		{
			mRewardedVideoAd.show();
		}
		else
		{
			Log.w(TAG, "No ads to show.");
		}
	}

	@Override
	public boolean isInitialized()
	{
		// Returns false before initialize, because the forwarder is still null. Afterwards it
		// returns the forwarder's flag, which initialize has already set.
		return rewardedVideoEventForwarder != null && rewardedVideoEventForwarder.isInitialized();
	}
}
