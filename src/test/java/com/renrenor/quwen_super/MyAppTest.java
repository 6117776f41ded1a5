/*
 * Checks that the Application Robolectric created is MyApp and that Umeng reports itself
 * initialised before any activity runs. It then drives GuangActivity and AboutActivity through a
 * full lifecycle, so their lifecycle hooks, including the reports to Umeng, run without throwing.
 * The statics are reset after the Application checks, so the activities start from a clean state.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertTrue;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    /** The ad SDK's set-up shows in MainActivityTest: its banner loads only after TTAdSdk.init. */
    @Test
    public void appInitialisesUmengBeforeAnyActivityAndTheActivitiesReportToIt() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertTrue(UMConfigure.getInitStatus());
        TestSupport.resetStatics();
        // pause, resume, pause takes the resume path after a pause as well as the first one from
        // setup, and then ends with stop and destroy.
        Robolectric.buildActivity(GuangActivity.class).setup().pause().resume().pause().stop().destroy();
        Robolectric.buildActivity(AboutActivity.class).setup().pause().resume().pause().stop().destroy();
    }
}
