// Stand-in for the ad SDK (not served here).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    /** Null when TTAdSdk.init was not called. */
    final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, config != null);
    }
}
