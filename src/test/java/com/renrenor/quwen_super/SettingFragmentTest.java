/*
 * Tests the settings tab. The yin and guang seek bars save to the settings prefs, and yin also
 * changes the playing sound's volume. The about button opens AboutActivity. Each dingshi choice
 * starts its own countdown, shown in txt_dingshi, and the no-timer choice stops it. The countdown
 * continues across recreation and stops when the screen is destroyed. Every test starts from fresh
 * statics on MainActivity with the setting tab selected. The controller is kept so tests can
 * recreate or destroy it.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrenor.quwen_super.util.SettingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        controller = TestSupport.mainOnTab(R.id.navigation_setting);
        main = controller.get();
    }

    /** Drags the bar to value as a finger would: down and up at that point of the track. */
    private static void drag(SeekBar bar, int value) {
        // Maps the value onto the track between the paddings. For example, with width 100, padding
        // 10 on each side and max 10, value 8 gives 10 + 80 * 8 / 10 = 74.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        // A down and up at the same x moves the thumb there in one step. The y of 1 only has to
        // fall inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void barsSaveTheirValuesAndVolumeChangesThePlayingSound() {
        // Registers the raw sounds, so the player can prepare one when xwenzi is tapped.
        TestSupport.knowSounds();
        // The sound tab must be shown for xwenzi to play. The seek bars can still be found
        // afterwards, because the setting fragment is hidden, not removed.
        main.<android.support.design.widget.BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_home);
        TestSupport.idle();
        main.findViewById(R.id.xwenzi).performClick();

        SharedPreferences prefs = SettingPreferences.getSettingPrefs(RuntimeEnvironment.getApplication());
        drag((SeekBar) main.findViewById(R.id.seekbar_yin), 8);
        // The default of -1 makes a missing key fail instead of matching.
        assertEquals(8, prefs.getInt("yin", -1));
        // yin 8 gives volume 0.9, as yin 3 gives 0.4 in SoundFragmentTest: (yin + 1) / 10.
        assertEquals(0.9f, shadowOf(SoundFragment.player).getLeftVolume(), 0.001f);
        drag((SeekBar) main.findViewById(R.id.seekbar_guang), 3);
        assertEquals(3, prefs.getInt("guang", -1));

        main.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the dingshi dialog, clicks the row at option and confirms. getView builds that row,
     * because the dialog's list has not been laid out. The option also serves as the id, and the
     * final idle runs what the confirmation posts.
     */
    private void choose(int option) {
        main.findViewById(R.id.dingshi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Polls for up to 150 × 20 ms, about three seconds of real time, idling the looper each time.
     * The final assert then reports the text actually shown if it never matched.
     */
    private void awaitTimerText(String expected) throws InterruptedException {
        TextView text = main.findViewById(R.id.txt_dingshi);
        for (int i = 0; i < 150 && !expected.equals(text.getText().toString()); i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertEquals(expected, text.getText().toString());
    }

    @Test
    public void sleepTimerCountsDownForEachChoiceAndNoTimerCancelsIt() throws Exception {
        // Index 0 is unused here, because option 0 is the no-timer choice checked below. Options 1
        // to 4 show their first tick as h:m:s without zero padding.
        String[] firstTick = {null, "0:30:0", "1:0:0", "2:0:0", "3:0:0"};
        for (int option = 1; option < firstTick.length; option++) {
            choose(option);
            awaitTimerText(firstTick[option]);
        }
        // The last choice, three hours, must have gone down by one second, so its countdown is
        // running in real time.
        awaitTimerText("2:59:59");

        choose(0);
        awaitTimerText("不定时");
        // Waits longer than a one-second tick. An unchanged text proves the countdown stopped.
        Thread.sleep(1500);
        TestSupport.idle();
        assertEquals("不定时", ((TextView) main.findViewById(R.id.txt_dingshi)).getText().toString());
    }

    @Test
    public void theSleepTimerGoesOnAfterRecreationAndStopsWhenTheScreenIsDestroyed() throws Exception {
        choose(1);
        awaitTimerText("0:30:0");
        // Recreation builds a new activity with new views, so main is reassigned and later lookups
        // use the new screen.
        main = controller.recreate().get();
        TextView text = main.findViewById(R.id.txt_dingshi);
        // A 0:29: prefix shows the countdown went on from where it was, instead of restarting at
        // 0:30:0.
        assertTrue(TestSupport.await(() -> text.getText().toString().startsWith("0:29:")));

        controller.pause().stop().destroy();
        // The short wait and idle let any tick already under way land before the text is sampled.
        Thread.sleep(100);
        TestSupport.idle();
        String left = text.getText().toString();
        // If the text is unchanged after a further 1.5 s, no tick reached the destroyed screen's
        // view.
        Thread.sleep(1500);
        TestSupport.idle();
        assertEquals(left, text.getText().toString());
    }
}
