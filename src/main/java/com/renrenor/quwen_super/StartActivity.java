/*
 * Splash screen that shows the app version, then hands off to MainActivity by one of two paths. A
 * background thread reports the install and checks a server flag. When the flag is "0", it posts a
 * splash ad load onto the UI thread. After sleeping 3 s, that thread opens the main screen unless
 * an ad has arrived. An arrived ad is shown no earlier than 3 s after startTime, and its skip or
 * time-over callbacks then leave. The jumped flag makes sure the main screen is opened only once.
 * Pause and resume are also forwarded to the analytics agent.
 */
package com.renrenor.quwen_super;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrenor.quwen_super.util.NetworkHelper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动后的闪屏页
 */
public class StartActivity extends Activity {

    private TTAdNative adNative;
    /**
     * Created with the activity on the UI thread, so work posted from the background thread runs
     * ad and view code there.
     */
    private Handler handler = new Handler();
    /**
     * Read in onSplashAdLoad to measure how long the splash has already been up.
     */
    private long startTime;
    /**
     * Lets only the first path that reaches goToMain open the main screen.
     */
    private boolean jumped = false;
    /**
     * Set on the UI thread when an ad arrives and read by the fallback thread after its sleep.
     * When true, leaving is left to the ad's callbacks.
     */
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        //设置版本号
        TextView version = findViewById(R.id.txt_version);
        try {
            // If the package lookup fails, the exception is only printed and the label keeps its
            // layout text.
            version.setText("版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        startSplashFlow();
        // Assigned after the thread starts but before any use: loadSplashAd is posted to this
        // thread, so it cannot run until onCreate returns.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen after it was stopped goes straight on to the main screen
        // instead of repeating the splash.
        goToMain();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void startSplashFlow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network calls run here, off the UI thread, and the install report comes
                // before the flag check.
                NetworkHelper.reportUserInstall(getApplicationContext());
                // Only a flag of "0" loads an ad; any other value leaves the fallback below to
                // open the main screen.
                if (NetworkHelper.getServerFlag().equals("0")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadSplashAd();
                        }
                    });
                }
                try {
                    // The sleep counts from the thread's start. With no ad, or an ad that fails or
                    // times out, the main screen opens about 3 s in.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!adShown) {
                    // Runs on this background thread; because goToMain is synchronized, this call
                    // and a UI-thread call cannot both pass the jumped check.
                    goToMain();
                }
            }
        }).start();
    }

    private void loadSplashAd() {
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors and timeouts only log, so adShown stays false and the fallback thread
                // still moves on.
                Log.d("StartActivity", message);
            }

            @Override
            public void onTimeout() {
                Log.d("StartActivity", "onTimeout");
            }

            @Override
            public void onSplashAdLoad(final TTSplashAd splashAd) {
                Log.d("StartActivity", "开屏广告请求成功");
                // A null ad is treated like no ad: adShown stays false and the fallback applies.
                if (splashAd == null) {
                    Log.d("StartActivity", "ad == null");
                    return;
                }
                adShown = true;
                long diff = System.currentTimeMillis() - startTime;
                // Keeps the splash up at least 3 s from startTime without holding the UI thread. For
                // example, an ad loaded at 1200 ms is shown 1800 ms later, one loaded after 3 s at
                // once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View sv = splashAd.getSplashView();
                        FrameLayout container = findViewById(R.id.mSplashContainer);
                        // The container is cleared first so the ad view is its only child.
                        container.removeAllViews();
                        container.addView(sv);
                        //设置SplashView的交互监听器
                        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                Log.d("StartActivity", "onAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                Log.d("StartActivity", "onAdShow");
                            }

                            // Both skipping and the ad running out lead to goToMain; a click or a
                            // show only logs.
                            @Override
                            public void onAdSkip() {
                                Log.d("StartActivity", "onAdSkip");
                                goToMain();
                            }

                            @Override
                            public void onAdTimeOver() {
                                Log.d("StartActivity", "onAdTimeOver");
                                goToMain();
                            }
                        });
                    }
                }, 3000 - diff);
            }
        }, 3000);
    }

    /**
     * Safe to call repeatedly, from the fallback thread and the UI thread alike. finish() removes
     * the splash so Back does not return to it.
     */
    private synchronized void goToMain() {
        // After the first call every later call returns here, so the main screen is started and
        // the splash finished only once.
        if(jumped) {
            return;
        }
        jumped = true;
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

}
