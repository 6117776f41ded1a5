/*
 * Starts the analytics SDK and the ad SDK once per process when the application is created, before
 * any activity runs. This lets the activities' MobclickAgent calls and MainActivity's ad manager
 * find both SDKs ready.
 */
package com.renrenor.quwen_super;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.commonsdk.UMConfigure;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        UMConfigure.init(this,"YOUR_UMENG_APP_KEY","kuan"
                ,UMConfigure.DEVICE_TYPE_PHONE, null);

        // supportMultiProcess(false) matches the single-process app, so only this process
        // initialises the ad SDK.
        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        .appId("YOUR_PANGLE_APP_ID")
                        .useTextureView(false) //是否使用TextureView控件播放视频
                        .appName("驱蚊助手")
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(true) //开启调试日志
                        .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程
                        .build());

    }
}
