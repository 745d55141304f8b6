// Stand-in for the ByteDance (TikTok) ad SDK, which no registry serves: only what the ttmopub adapters call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    /** The stand-in needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
