package com.renrenor.quwen_super;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.renrenor.quwen_super.util.NetworkHelper;
import com.renrenor.quwen_super.util.SettingPreferences;
import com.renrenor.quwen_super.util.UpdateUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

final class TestSupport {

    /** The app keeps state in statics, which outlive a test in Robolectric's class loader. */
    static void resetStatics() throws Exception {
        set(NetworkHelper.class, "serverFlag", null);
        set(UpdateUtil.class, "remoteVersionCode", -1);
        set(SettingPreferences.class, "sharedPrefs", null);
        SoundFragment.player = null;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** MainActivity as the app starts it, with the given tab selected. */
    static ActivityController<MainActivity> mainOnTab(int tab) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(tab);
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
