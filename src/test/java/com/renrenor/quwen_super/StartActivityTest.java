/*
 * Tests StartActivity, the splash. It shows the version and reports the install to StubServer.
 * With flag "0" it shows an ad after at least three seconds. It goes on to MainActivity when the
 * ad's time runs out or the ad is tapped. With flag "1" no ad appears. Two splashes in a row
 * report only one install, and a splash that is stopped and restarted goes straight on. wentToMain
 * peeks without removing the intent, so the check can be repeated.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public TestSupport.Server server = new TestSupport.Server();

    /**
     * MainActivity must have been started and the splash must be finishing; either one alone
     * returns false.
     */
    private static boolean wentToMain(StartActivity splash) {
        Intent next = shadowOf(splash).peekNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())
                && splash.isFinishing();
    }

    /**
     * Runs the phone's clock on with the real one until the splash shows its ad, at most five
     * seconds; returns the longest time in ms that the UI thread was held at once.
     */
    private static long showAd(FrameLayout container) throws InterruptedException {
        // The loop is bounded at 250 × 20 ms, about five seconds. Each idleFor is timed in real
        // time, so a step that ran long work on the main looper shows up in longest.
        long longest = 0;
        for (int i = 0; i < 250 && container.getChildCount() == 0; i++) {
            Thread.sleep(20);
            Instant before = Instant.now();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            longest = Math.max(longest, Duration.between(before, Instant.now()).toMillis());
        }
        assertEquals(1, container.getChildCount());
        return longest;
    }

    @Test
    public void splashShowsVersionReportsInstallShowsTheAdAfterThreeSecondsAndGoesOnAtItsEnd() throws Exception {
        // Flag "0" is the case in which the splash shows an ad.
        server.write(TestSupport.FLAG, "0");
        Instant start = Instant.now();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("版本：2.0", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());

        FrameLayout container = splash.findViewById(R.id.mSplashContainer);
        // No single 20 ms step may hold the UI thread for a second or more.
        assertTrue(showAd(container) < 1000);
        // At least three seconds of real time passed before the ad appeared.
        assertTrue(Duration.between(start, Instant.now()).toMillis() >= 3000);
        // Exactly one install report, carrying the app's package name, reached StubServer.
        assertEquals(List.of(splash.getPackageName()), server.stub.installs);
        assertFalse(wentToMain(splash));
        // The ad's time runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(wentToMain(splash));

        // A second splash: a tap skips its ad.
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        FrameLayout secondContainer = second.findViewById(R.id.mSplashContainer);
        showAd(secondContainer);
        // The ad view is the container's only child, and clicking it skips the rest of the ad.
        secondContainer.getChildAt(0).performClick();
        assertTrue(wentToMain(second));
    }

    @Test
    public void withFlagOneThereIsNoAdTheInstallIsReportedOnceAndComingBackGoesStraightOn() throws Exception {
        // Flag "1": no ad is shown. Two splashes run in turn, so the install check below covers a
        // repeat start.
        server.write(TestSupport.FLAG, "1");
        for (int i = 0; i < 2; i++) {
            Instant start = Instant.now();
            StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Polls in real time for up to five seconds until MainActivity is started and the
            // splash finishes.
            assertTrue(TestSupport.await(() -> wentToMain(splash)));
            assertTrue(Duration.between(start, Instant.now()).toMillis() >= 3000);
            assertEquals(0, ((FrameLayout) splash.findViewById(R.id.mSplashContainer)).getChildCount());
        }
        // One entry after two splashes: the install is reported only on the first.
        assertEquals(List.of("com.renrenor.quwen_super"), server.stub.installs);

        ActivityController<StartActivity> back = Robolectric.buildActivity(StartActivity.class).setup();
        // Taking the activity through pause, stop and restart alone must send it straight on to
        // MainActivity.
        back.pause().stop().restart();
        assertTrue(wentToMain(back.get()));
    }
}
