/*
 * Tests GuangActivity, the screen the dashboard tab's yingguang button opens. guangWith stores a
 * "guang" value in the settings prefs before building the activity, so the activity reads that
 * value when it is created. A saved 7 must give window brightness 0.7, and -1 must leave the
 * system's brightness in force. Touching any of the content panels must show one of twelve colour
 * images, and across 40 touches more than one must appear.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrenor.quwen_super.util.SettingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    private static GuangActivity guangWith(int guang) {
        // commit writes synchronously, so the value is in place before the activity below reads it
        // at creation.
        SettingPreferences.getSettingPrefs(RuntimeEnvironment.getApplication()).edit().putInt("guang", guang).commit();
        return Robolectric.buildActivity(GuangActivity.class).setup().get();
    }

    @Test
    public void yingguangOpensTheLightAtTheSavedBrightnessAndATouchRecoloursAPanel() {
        MainActivity main = TestSupport.mainOnTab(R.id.navigation_dashboard).get();
        main.findViewById(R.id.yingguang).performClick();
        // Robolectric only records the started intent, so the light screen is built separately on
        // the next lines.
        assertEquals(GuangActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        GuangActivity guang = guangWith(7);
        // A saved value of 7 maps to a window brightness of 0.7; the tolerance allows for float
        // rounding.
        assertEquals(0.7f, guang.getWindow().getAttributes().screenBrightness, 0.001f);

        Set<Integer> colours = new HashSet<>(Arrays.asList(R.mipmap.ic_colour1, R.mipmap.ic_colour2,
                R.mipmap.ic_colour3, R.mipmap.ic_colour4, R.mipmap.ic_colour5, R.mipmap.ic_colour6,
                R.mipmap.ic_colour7, R.mipmap.ic_colour8, R.mipmap.ic_colour9, R.mipmap.ic_colour10,
                R.mipmap.ic_colour11, R.mipmap.ic_colour12));
        LinearLayout content = guang.findViewById(R.id.content);
        assertTrue(content.getChildCount() > 0);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            // Cycles through the panels: with three panels, touch number 4 (i = 4) lands on panel
            // 1.
            ImageView panel = (ImageView) content.getChildAt(i % content.getChildCount());
            long now = SystemClock.uptimeMillis();
            // A bare ACTION_DOWN at (1, 1); dispatch returning true shows the panel consumed the
            // touch.
            assertTrue(panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
            // Identifies which mipmap the panel's drawable was made from, so it can be checked
            // against the colour set.
            int shown = shadowOf(panel.getDrawable()).getCreatedFromResId();
            assertTrue(colours.contains(shown));
            seen.add(shown);
        }
        // The colour is chosen at random, not fixed.
        assertTrue(seen.size() > 1);
    }

    @Test
    public void guangMinusOneFollowsTheSystemBrightness() {
        // A delta of 0 requires exact equality, which holds because the override value is a fixed
        // constant.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                guangWith(-1).getWindow().getAttributes().screenBrightness, 0f);
    }
}
