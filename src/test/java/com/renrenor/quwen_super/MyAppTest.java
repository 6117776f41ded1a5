package com.renrenor.quwen_super;

import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void appInitialisesUmengAndTheAdSdkBeforeAnyActivityWhichReportToUmeng() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertTrue(UMConfigure.getInitStatus());
        final boolean[] loaded = {false};
        TTAdSdk.getAdManager().createAdNative(RuntimeEnvironment.getApplication())
                .loadBannerAd(new AdSlot.Builder().build(), new TTAdNative.BannerAdListener() {
                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onBannerAdLoad(TTBannerAd ad) {
                        loaded[0] = true;
                    }
                });
        TestSupport.idle();
        assertTrue(loaded[0]);

        TestSupport.resetStatics();
        Robolectric.buildActivity(GuangActivity.class).setup().pause().resume().pause().stop().destroy();
        Robolectric.buildActivity(AboutActivity.class).setup().pause().resume().pause().stop().destroy();
    }
}
