/*
 * Sets up the TTAdSdk with an app id and name from MoPub extras and hands the resulting TTAdNative
 * loader to the interstitial and rewarded adapters in this package. Callers reach it through
 * getInstance, which returns the last constructed instance. They must get a true result from
 * initManager before calling getTTAd, because the loader field is filled only there.
 * initializeNetwork wraps initManager for MoPub's startup and reports the outcome to its listener.
 * getMoPubErrorCode translates the ad SDK's numeric error codes into MoPub error codes for the
 * adapters' load callbacks.
 */
package com.selnenex.ads.customevents.ttmopub;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

@Keep
public class TTAdapterConfiguration extends BaseAdapterConfiguration {
    /**
     * Set by every constructor call, so it points at the most recently created instance.
     */
    private static TTAdapterConfiguration inst;
    private static final String MOPUB_NETWORK_NAME = "TikTok";
    /**
     * Has four dot-separated parts; getNetworkSdkVersion derives the SDK version by dropping the
     * last one.
     */
    private static final String ADAPTER_VERSION = "1.9.8.3";

    private TTAdManager mTTAdManager;
    private TTAdNative mTTAdNative;

    private static final String KEY_EXTRA_APPLICATION_ID = "appKey";
    private static final String KEY_EXTRA_APPLICATION_NAME = "appName";

    /**
     * Creates an instance on first use, and the constructor stores it in inst, so later calls
     * return that same object unless another instance is constructed.
     */
    public static TTAdapterConfiguration getInstance() {
        if (inst == null) {
            return new TTAdapterConfiguration();
        }
        return inst;
    }

    public TTAdapterConfiguration() {
        inst = this;
    }

    @Override
    public void initializeNetwork(
            @NonNull final Context context,
            @Nullable final Map<String, String> extras,
            @NonNull final OnNetworkInitializationFinishedListener listener) {
        Log.d("MoPub", "TTAdapterConfiguration.initializeNetwork()");
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listener);

        // extras may be null here; initManager then returns false, unless an earlier call on this
        // instance already built the manager, in which case it reports success.
        if (initManager(context, extras)) {
            Log.d("MoPub", "TTAdapterConfiguration.initializeNetwork(true)");
            listener.onNetworkInitializationFinished(TTAdapterConfiguration.class,
                    MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
        } else {
            Log.d("MoPub", "TTAdapterConfiguration.initializeNetwork(false)");
            listener.onNetworkInitializationFinished(TTAdapterConfiguration.class,
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Returns true once this instance holds an SDK manager. The first successful call needs
     * non-empty appKey and appName, and every later call returns true without looking at extras.
     * The class lock keeps two adapters from running TTAdSdk.init at the same time. Any exception
     * thrown during setup is logged and turned into false.
     */
    public boolean initManager(@NonNull final Context context,
                               @NonNull final Map<String, String> extras) {
        synchronized (TTAdapterConfiguration.class) {
            try {
                if (mTTAdManager == null) {
                    if (extras != null && !TextUtils.isEmpty(extras.get(KEY_EXTRA_APPLICATION_ID)) && !TextUtils.isEmpty(extras.get(KEY_EXTRA_APPLICATION_NAME))) {
                        // 必须设置appId和appName
                        TTAdSdk.init(context, new TTAdConfig
                                .Builder()
                                .appId(extras.get(KEY_EXTRA_APPLICATION_ID))
                                .appName(extras.get(KEY_EXTRA_APPLICATION_NAME))
                                .directDownloadNetworkType(4, 3, 5)
                                // 在开发阶段，配置debug
                                .debug(false)
                                .build()
                        );
                        mTTAdManager = TTAdSdk.getAdManager();
                        mTTAdManager.requestPermissionIfNecessary(context);
                        if (mTTAdNative == null) {
                            mTTAdNative = mTTAdManager.createAdNative(context);
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception ex) {
                Log.e("MoPub", "TTAdapterConfiguration.initManager", ex);
                MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE,
                        "Initializing TikTok has encountered an exception.", ex);
                return false;
            }
        }
        return true;
    }

    public TTAdNative getTTAd() {
        return mTTAdNative;
    }

    /**
     * Treats every code from 40000 through 49999 as a configuration error, maps a few exact codes,
     * and turns everything else into UNSPECIFIED. For example, 40006 gives
     * ADAPTER_CONFIGURATION_ERROR and 20001 gives NO_FILL. 50000 is outside the range and matches
     * no case, so it gives UNSPECIFIED.
     */
    public static MoPubErrorCode getMoPubErrorCode(int code) {
        MoPubErrorCode errorCode;
        if (code >= 40000 && code < 50000) {
            errorCode = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else {
            switch (code) {
                case -2: {
                    errorCode = MoPubErrorCode.NO_CONNECTION;
                } break;
                case 20000: {
                    errorCode = MoPubErrorCode.AD_SUCCESS;
                } break;
                case 20001: {
                    errorCode = MoPubErrorCode.NO_FILL;
                } break;
                case 50001: {
                    errorCode = MoPubErrorCode.INTERNAL_ERROR;
                } break;
                default: {
                    errorCode = MoPubErrorCode.UNSPECIFIED;
                } break;
            }
        }
        return errorCode;
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        // Always null, because this adapter provides no bidding token.
        return null;
    }

    @NonNull
    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        return MOPUB_NETWORK_NAME;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        final String adapterVersion = getAdapterVersion();
        return !TextUtils.isEmpty(adapterVersion) ? adapterVersion.substring(0, adapterVersion.lastIndexOf('.')) : "";
    }
}
