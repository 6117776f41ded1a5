package com.renrenor.quwen_super;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
            shadowOf(Looper.getMainLooper()).idle();
            List<Fragment> added = activity.getSupportFragmentManager().getFragments();
            assertEquals(i + 1, added.size());
            for (Fragment fragment : added) {
                assertEquals(R.id.main, fragment.getId());
                assertEquals(fragment.getClass() != fragments[i], fragment.isHidden());
            }
        }
        // Coming back to a tab shows the fragment made on its first selection.
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        navigation.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        assertSame(home, activity.getSupportFragmentManager().getFragments().get(0));
        assertEquals(false, home.isHidden());
    }
}
