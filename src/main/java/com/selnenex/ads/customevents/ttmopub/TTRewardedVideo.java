/*
 * Serves MoPub rewarded video requests through the ad SDK's reward video ads, and acts as its own
 * load listener. MoPub first calls checkAndInitializeSdk, which, only on the first call in the
 * process, validates the extras, initializes the SDK through the shared TTAdapterConfiguration and
 * starts a load. loadWithSdkInitialized repeats the same checks and load on the main thread for
 * later requests. A successful load stores the ad and attaches an interaction listener that relays
 * start, click, close, playback error and verified reward to MoPubRewardedVideoManager; only then
 * is the ad marked available. showVideo plays the stored ad and clears it, so each load backs a
 * single show.
 */
package com.selnenex.ads.customevents.ttmopub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOULD_REWARD;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_FAILED;
import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_SUCCESS;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;

@Keep
public class TTRewardedVideo extends CustomEventRewardedVideo implements TTAdNative.RewardVideoAdListener {
    private static final String ADAPTER_NAME = TTRewardedVideo.class.getSimpleName();

    /**
     * Both keys are read from serverExtras. initManager also needs appName, which is not checked
     * in this class.
     */
    private static final String KEY_EXTRA_APPLICATION_ID = "appKey";
    private static final String KEY_EXTRA_AD_UNIT_ID = "adUnit";

    /**
     * Static, so it is set once for the process, not once per instance.
     */
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    /**
     * Starts empty and is replaced by the adUnit extra once a load is accepted. Every
     * MoPubRewardedVideoManager callback in this class passes it as the network id.
     */
    @NonNull
    private String mAdUnitId;

    /**
     * True only between a successful load callback and the next show, invalidate or reload.
     * hasVideoAvailable needs it together with the ad.
     */
    private boolean isAdLoaded;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Holds the activity from the latest check or load call; showVideo displays the ad in it.
     */
    private Activity mActivity;

    @NonNull
    private TTAdapterConfiguration mTTAdapterConfiguration;

    @Override
    @NonNull
    protected String getAdNetworkId() {
        return mAdUnitId;
    }

    public TTRewardedVideo() {
        mAdUnitId = "";
        // Captured once per adapter instance, so loads use the SDK loader held by that
        // configuration object.
        mTTAdapterConfiguration = TTAdapterConfiguration.getInstance();
    }

    @Override
    protected void onInvalidate() {
        Log.d("MoPub", "TTRewardedVideo.onInvalidate()");
        if (mttRewardVideoAd != null) {
            // Detaching the listener means the dropped ad no longer calls back into this adapter.
            mttRewardVideoAd.setRewardAdInteractionListener(null);
            mttRewardVideoAd = null;
            isAdLoaded = false;
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // Returns a new BaseLifecycleListener on each call; the adapter adds no handling of
        // activity lifecycle events of its own.
        return new BaseLifecycleListener();
    }

    /**
     * Returns true only for the first call in the process, and that call also starts a load.
     * Every later call, on any instance, returns false.
     */
    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                            @NonNull Map<String, Object> localExtras,
                                            @NonNull Map<String, String> serverExtras)
            throws Exception {
        Log.d("MoPub", "TTRewardedVideo.checkAndInitializeSdk()");
        // Stored even when this call does nothing else, so a later showVideo has an activity to
        // use.
        mActivity = launcherActivity;
        // getAndSet flips the flag atomically, so only one caller across all instances sees false
        // and goes on. The flag stays set even if the checks below fail.
        if (!sIsInitialized.getAndSet(true)) {
            // Both appKey and adUnit must be non-empty here, and initManager, which also needs
            // appName, must succeed.
            if (TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_APPLICATION_ID))
                    || TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_AD_UNIT_ID))
                    || !mTTAdapterConfiguration.initManager(launcherActivity, serverExtras)) {
                MoPubLog.log(LOAD_FAILED, ADAPTER_NAME,
                        NETWORK_NO_FILL.getIntCode(),
                        NETWORK_NO_FILL);
                // Reported before mAdUnitId is assigned, so the failure carries whatever id the
                // adapter held before this call.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                        TTRewardedVideo.class,
                        getAdNetworkId(),
                        NETWORK_NO_FILL
                );
                return false;
            } else {
                // Set before the load starts so that the load callbacks report this ad unit.
                mAdUnitId = serverExtras.get(KEY_EXTRA_AD_UNIT_ID);
                mTTAdapterConfiguration.setCachedInitializationParameters(launcherActivity, serverExtras);

                Log.d("MoPub", "AD UNIT = " + mAdUnitId);
                AdSlot adSlot = new AdSlot.Builder()
                        // 必选，广告位ID必须填写
                        .setCodeId(mAdUnitId)
                        // 可选的，支持deeplink
                        .setSupportDeepLink(true)
                        // 可选的，代码位宽高的设置
                        .setImageAcceptedSize(1080, 1920)
                        // 可选的，代码位奖励，激励视频参数，可设置奖励的名称和数量
                        .setRewardName("Reward")
                        .setRewardAmount(1)
                        // 可选的，可设置userID等用户信息
                        .setUserID("user123")
                        // 可选的，横竖屏
                        .setOrientation(1)
                        .build();
                // This adapter is the listener, so the result comes back through onError or
                // onRewardVideoAdLoad below.
                mTTAdapterConfiguration.getTTAd().loadRewardVideoAd(adSlot, this);
                Log.d("MoPub", "TTRewardedVideo.checkAndInitializeSdk(true)");
                return true;
            }
        } else {
            Log.d("MoPub", "TTRewardedVideo.checkAndInitializeSdk(false)");
            return false;
        }
    }

    /**
     * The load runs on the main thread. The ad unit id is taken before, as MoPub reads
     * getAdNetworkId() on return. The failure path here reports ADAPTER_CONFIGURATION_ERROR, not
     * NETWORK_NO_FILL.
     */
    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity,
                                          @NonNull Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras)
            throws Exception {
        Log.d("MoPub", "TTRewardedVideo.loadWithSdkInitialized()");
        mActivity = activity;
        // An empty adUnit leaves the earlier id in place; the posted check below then fails the
        // load under that earlier id.
        if (!TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_AD_UNIT_ID))) {
            mAdUnitId = serverExtras.get(KEY_EXTRA_AD_UNIT_ID);
        }
        // Posted to the main looper, so the checks and the load run later and this method returns
        // before the outcome is known.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cleared before validation, so a failed or pending reload leaves
                // hasVideoAvailable false instead of exposing the previous ad.
                isAdLoaded = false;
                mttRewardVideoAd = null;

                if (TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_APPLICATION_ID))
                        || TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_AD_UNIT_ID))
                        || !mTTAdapterConfiguration.initManager(activity, serverExtras)) {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                            TTRewardedVideo.class,
                            getAdNetworkId(),
                            MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR
                    );
                } else {
                    mTTAdapterConfiguration.setCachedInitializationParameters(activity, serverExtras);

                    Log.d("MoPub", "AD UNIT = " + mAdUnitId);
                    AdSlot adSlot = new AdSlot.Builder()
                            // 必选，广告位ID必须填写
                            .setCodeId(mAdUnitId)
                            // 可选的，支持deeplink
                            .setSupportDeepLink(true)
                            // 可选的，代码位宽高的设置
                            .setImageAcceptedSize(1080, 1920)
                            // 可选的，代码位奖励，激励视频参数，可设置奖励的名称和数量
                            .setRewardName("Reward")
                            .setRewardAmount(1)
                            // 可选的，可设置userID等用户信息
                            .setUserID("user123")
                            // 可选的，横竖屏
                            .setOrientation(1)
                            .build();
                    // TTRewardedVideo.this is needed here because a plain this would refer to the
                    // Runnable.
                    mTTAdapterConfiguration.getTTAd().loadRewardVideoAd(adSlot, TTRewardedVideo.this);
                }
            }
        });
    }

    @Override
    protected boolean hasVideoAvailable() {
        // The ad reference is set before its interaction listener is attached, and isAdLoaded only
        // after. Requiring both keeps a half-prepared ad from being reported as available.
        return mttRewardVideoAd != null && isAdLoaded;
    }

    @Override
    protected void showVideo() {
        MoPubLog.log(SHOW_ATTEMPTED, ADAPTER_NAME);
        if (mttRewardVideoAd != null) {
            Log.d("MoPub", "TTRewardedVideo.showVideo(true)");
            // The ad is dropped right after it is handed to the SDK, so hasVideoAvailable turns
            // false. A second showVideo without a new load then reports a playback error. The
            // interaction listener set at load time is not removed here.
            mttRewardVideoAd.showRewardVideoAd(mActivity);
            mttRewardVideoAd = null;
            isAdLoaded = false;
        } else {
            Log.d("MoPub", "TTRewardedVideo.showVideo(false)");
            MoPubLog.log(SHOW_FAILED, ADAPTER_NAME,
                    NETWORK_NO_FILL.getIntCode(),
                    NETWORK_NO_FILL);
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                    TTRewardedVideo.class,
                    getAdNetworkId(),
                    NETWORK_NO_FILL
            );
        }
    }

    @Override
    public void onError(int code, String message) {
        Log.d("MoPub", "TTAdNative.RewardVideoAdListener.onError(" + code + ") " + message);

        MoPubLog.log(LOAD_FAILED, ADAPTER_NAME,
                TTAdapterConfiguration.getMoPubErrorCode(code).getIntCode(),
                TTAdapterConfiguration.getMoPubErrorCode(code));
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                TTRewardedVideo.class,
                getAdNetworkId(),
                TTAdapterConfiguration.getMoPubErrorCode(code)
        );
    }

    @Override
    public void onRewardVideoCached() {
        Log.d("MoPub", "TTAdNative.RewardVideoAdListener.onRewardVideoCached");
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.d("MoPub", "TTAdNative.RewardVideoAdListener.onRewardVideoAdLoad");

        MoPubLog.log(LOAD_SUCCESS, ADAPTER_NAME);
        mttRewardVideoAd = ad;

        // The interaction listener is attached before isAdLoaded is set and before MoPub hears of
        // the load, so any show already has its relays in place.
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d("MoPub", "TTRewardVideoAd.RewardAdInteractionListener.onAdShow");
                // Tells MoPub the video has started once the SDK shows the ad.
                MoPubRewardedVideoManager.onRewardedVideoStarted(
                        TTRewardedVideo.class,
                        getAdNetworkId()
                );
                MoPubLog.log(SHOW_SUCCESS, ADAPTER_NAME);
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("MoPub", "TTRewardVideoAd.RewardAdInteractionListener.onAdVideoBarClick");
                MoPubRewardedVideoManager.onRewardedVideoClicked(
                        TTRewardedVideo.class,
                        getAdNetworkId()
                );
            }

            @Override
            public void onAdClose() {
                Log.d("MoPub", "TTRewardVideoAd.RewardAdInteractionListener.onAdClose");
                MoPubRewardedVideoManager.onRewardedVideoClosed(
                        TTRewardedVideo.class,
                        getAdNetworkId()
                );
            }

            //视频播放出错回调
            @Override
            public void onVideoError() {
                Log.d("MoPub", "TTRewardVideoAd.RewardAdInteractionListener.onVideoError");
                // Reported with a fixed VIDEO_PLAYBACK_ERROR, because this callback carries no SDK
                // code to map through getMoPubErrorCode.
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(
                        TTRewardedVideo.class,
                        getAdNetworkId(),
                        MoPubErrorCode.VIDEO_PLAYBACK_ERROR
                );
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
                // Completion alone grants nothing; a reward is sent only from onRewardVerify.
                Log.d("MoPub", "TTRewardVideoAd.RewardAdInteractionListener.onVideoComplete");
            }

            //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Log.d("MoPub", "TTRewardVideoAd.RewardAdInteractionListener.onRewardVerify(" + rewardVerify + ")");
                // An unverified reward sends nothing to MoPub, so no completion or reward is
                // recorded. The amount and name come from this callback: a call with true, 1 and
                // Reward yields MoPubReward.success with Reward and 1.
                if (rewardVerify) {
                    MoPubLog.log(SHOULD_REWARD, ADAPTER_NAME, rewardAmount, rewardName);
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(
                            TTRewardedVideo.class,
                            getAdNetworkId(),
                            MoPubReward.success(rewardName, rewardAmount)
                    );
                }
            }
        });

        // Set only after the interaction listener is in place; MoPub is then told the load
        // succeeded under the current ad unit id.
        isAdLoaded = true;
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(TTRewardedVideo.class, getAdNetworkId());
    }
}
