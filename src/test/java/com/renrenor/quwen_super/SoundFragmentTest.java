/*
 * Tests SoundFragment's shared static player. Tapping an item plays its raw sound in a loop at the
 * volume from the saved yin of 3. That item's button shows pause while all others show play.
 * Tapping another item switches the sound, pausing the activity stops playback and resuming brings
 * it back, and destroying it leaves the player null. A second tap on the playing item stops it and
 * releases the player. setUp saves yin before building the activity, so the fragment reads 3.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.renrenor.quwen_super.util.SettingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundFragmentTest {
    /**
     * ITEMS, BUTTONS and TestSupport.SOUNDS are parallel: index 2 is maque, maquePlay and
     * R.raw.mq.
     */
    private static final int[] ITEMS = {R.id.xwenzi, R.id.bianfu, R.id.maque, R.id.chaosb};
    private static final int[] BUTTONS = {R.id.xwenziPlay, R.id.bianfuPlay, R.id.maquePlay, R.id.chaosbPlay};

    private ActivityController<MainActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.knowSounds();
        SettingPreferences.getSettingPrefs(RuntimeEnvironment.getApplication()).edit().putInt("yin", 3).commit();
        controller = TestSupport.mainOnTab(R.id.navigation_home);
        activity = controller.get();
    }

    private void assertPlaying(int which) {
        // The field is read fresh on each call, so after a switch or resume this checks whatever
        // player is current.
        MediaPlayer player = SoundFragment.player;
        // Matched against the android.resource URI that TestSupport.source builds for the same raw
        // id.
        assertEquals(TestSupport.source(TestSupport.SOUNDS[which]), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // The saved yin of 3 gives a volume of 0.4.
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
        for (int i = 0; i < BUTTONS.length; i++) {
            assertButton(i, i == which ? R.mipmap.pause : R.mipmap.play);
        }
    }

    private void assertButton(int i, int image) {
        ImageView button = activity.findViewById(BUTTONS[i]);
        assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapPlaysLoopingAtSavedVolumeSwitchesAndFollowsTheScreen() {
        activity.findViewById(ITEMS[0]).performClick();
        assertPlaying(0);
        activity.findViewById(ITEMS[2]).performClick();
        assertPlaying(2);

        controller.pause();
        // After the pause nothing plays, and on resume the same item, index 2, must be playing
        // again.
        assertFalse(SoundFragment.player.isPlaying());
        controller.resume();
        assertPlaying(2);

        controller.pause().stop().destroy();
        // Destroying the screen leaves the static player null, so no player survives the activity.
        assertNull(SoundFragment.player);
    }

    @Test
    public void secondTapOnThePlayingItemStops() {
        activity.findViewById(ITEMS[3]).performClick();
        // The reference is kept because the next tap sets the static field to null.
        MediaPlayer player = SoundFragment.player;
        activity.findViewById(ITEMS[3]).performClick();
        assertNull(SoundFragment.player);
        // END is the shadow's state after release, so the player was released and not merely
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        for (int i = 0; i < BUTTONS.length; i++) {
            assertButton(i, R.mipmap.play);
        }
    }
}
