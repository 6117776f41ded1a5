// Stand-in for the ad SDK (not served here): a load answers on the main thread with a
// placeholder ad, or onError when TTAdSdk.init was not called first.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTAdNative {
    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);
        void onBannerAdLoad(TTBannerAd ad);
    }

    private final Context context;
    private final boolean initialised;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, boolean initialised) {
        this.context = context;
        this.initialised = initialised;
    }

    /**
     * Here the slot and timeout are ignored, the answer comes on the next main-thread turn, and
     * onTimeout is never called, whereas the real SDK loads over the network and calls onTimeout
     * when loading takes longer than timeout milliseconds.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (initialised) {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                } else {
                    listener.onError(-1, "TTAdSdk.init was not called");
                }
            }
        });
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (initialised) {
                    listener.onBannerAdLoad(new TTBannerAd(context));
                } else {
                    listener.onError(-1, "TTAdSdk.init was not called");
                }
            }
        });
    }

    /** The placeholder ad: a plain grey box with the word 广告. */
    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextSize(24);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        return view;
    }

    /** Runs shown once the view is attached, posted so that a listener set right after addView hears it. */
    static void onShown(final View view, final Runnable shown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.post(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
