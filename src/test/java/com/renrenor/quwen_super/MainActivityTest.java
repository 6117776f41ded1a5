/*
 * Tests MainActivity's bottom navigation and its banner. Tabs add their fragments on first
 * selection into the R.id.main container, and they hide rather than remove the others. Fragments
 * are reused when a tab is reselected or restored after recreation. The banner tests write the
 * flag file through the Server rule before the activity is built. A flag of "0" yields one banner
 * child with a × that closes it, and "1" yields none. Each test gets fresh statics and its own
 * StubServer from that rule.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TestSupport.Server server = new TestSupport.Server();

    @Test
    public void eachTabShowsItsOwnFragmentAndHidesTheOthers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        int[] tabs = {R.id.navigation_home, R.id.navigation_dashboard,
                R.id.navigation_notifications, R.id.navigation_setting};
        Class<?>[] fragments = {SoundFragment.class, LightFragment.class,
                CommonSenseFragment.class, SettingFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            // Fragment transactions run asynchronously on the main looper, so they must be idled
            // before counting.
            TestSupport.idle();
            List<Fragment> added = activity.getSupportFragmentManager().getFragments();
            // One new fragment per first selection: after the third tab (i = 2), three fragments
            // exist.
            assertEquals(i + 1, added.size());
            for (Fragment fragment : added) {
                assertEquals(R.id.main, fragment.getId());
                // tabs[i] and fragments[i] are parallel arrays. Each fragment must be hidden
                // exactly when it is not the current tab's class.
                assertEquals(fragment.getClass() != fragments[i], fragment.isHidden());
            }
        }
        // Coming back to a tab shows the fragment made on its first selection.
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        navigation.setSelectedItemId(R.id.navigation_home);
        TestSupport.idle();
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        // Checks identity, not just the same class: selecting the tab again did not make a new
        // fragment.
        assertSame(home, activity.getSupportFragmentManager().getFragments().get(0));
        assertEquals(false, home.isHidden());
    }

    /**
     * Collects the classes of the fragments that are not hidden, in the fragment manager's order.
     */
    private static List<Class<?>> shown(MainActivity activity) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    @Test
    public void afterRecreationTheRestoredTabsAreReusedAndTheChosenOneStaysShown() {
        ActivityController<MainActivity> controller = TestSupport.mainOnTab(R.id.navigation_setting);
        // recreate destroys the activity and builds a new one from the saved state, so the
        // fragments come back restored and are not made fresh.
        MainActivity activity = controller.recreate().get();
        TestSupport.idle();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_setting, navigation.getSelectedItemId());
        assertEquals(List.of(SettingFragment.class), shown(activity));
        navigation.setSelectedItemId(R.id.navigation_home);
        TestSupport.idle();
        assertEquals(List.of(SoundFragment.class), shown(activity));
        // Before recreation the sound and setting fragments existed. Staying at two shows the
        // restored sound fragment was reused, not duplicated.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    private FrameLayout bannerWithFlag(String flag) throws Exception {
        // The flag is written before the activity exists, because the activity reads it during
        // start-up.
        server.write(TestSupport.FLAG, flag);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity.findViewById(R.id.mBannerContainer);
    }

    @Test
    public void bannerShowsWithFlagZeroAndItsCrossRemovesAndHidesIt() throws Exception {
        FrameLayout banner = bannerWithFlag("0");
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        ArrayList<View> cross = new ArrayList<>();
        // Collects views whose text is "×". get(0) throws if the banner has none.
        banner.findViewsWithText(cross, "×", View.FIND_VIEWS_WITH_TEXT);
        cross.get(0).performClick();
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void noBannerWithFlagOne() throws Exception {
        // A flag of "1" means no banner view is ever added.
        assertEquals(0, bannerWithFlag("1").getChildCount());
    }
}
