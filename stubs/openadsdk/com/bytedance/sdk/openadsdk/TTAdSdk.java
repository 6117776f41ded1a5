// Stand-in for the ad SDK (not served here): only what the app calls, no real ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    /**
     * The context is unused, unlike the real init.
     */
    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager(config);
    }

    /** Before init the manager's loads answer onError. */
    public static TTAdManager getAdManager() {
        return manager != null ? manager : new TTAdManager(null);
    }
}
