/*
 * Shared helpers for the Robolectric tests. resetStatics clears the app's static fields by
 * reflection, because they survive from one test to the next. Server is a TemporaryFolder rule
 * that also resets the statics and runs a StubServer on the port of the quwen.server property,
 * serving that folder. Tests write the flag and update files into that folder through write.
 * knowSounds registers the raw sounds with ShadowMediaPlayer. mainOnTab, idle and await drive the
 * main looper for the tests.
 */
package com.renrenor.quwen_super;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import com.renrenor.quwen_super.util.NetworkHelper;
import com.renrenor.quwen_super.util.SettingPreferences;
import com.renrenor.quwen_super.util.UpdateUtil;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import quwenserver.StubServer;

final class TestSupport {
    /**
     * Relative to the folder the Server rule serves. Tests write "0" or "1" to it before the app
     * reads it.
     */
    static final String FLAG = "sdapk/quwen_super/quwen_super_noad_v20_kuan.h";
    /**
     * Also relative to the served folder. UpdateTest writes the update XML here.
     */
    static final String UPDATE = "sdapk/quwen_super/update_peizhi.xml";
    /** The server setting that the pom gives the tests: a loopback address. */
    static final String SERVER = System.getProperty("quwen.server");

    /** The app keeps state in statics, which outlive a test in Robolectric's class loader. */
    static void resetStatics() throws Exception {
        set(NetworkHelper.class, "serverFlag", null);
        set(UpdateUtil.class, "remoteVersionCode", -1);
        set(SettingPreferences.class, "sharedPrefs", null);
        SoundFragment.player = null;
    }

    /**
     * Sets a static field, hence the null target. setAccessible reaches private fields. A misspelt
     * name throws NoSuchFieldException, and a value of the wrong type throws
     * IllegalArgumentException. -1 is unboxed into an int field.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Indexed in the same order as SoundFragmentTest's ITEMS and BUTTONS.
     */
    static final int[] SOUNDS = {R.raw.wz, R.raw.bf, R.raw.mq, R.raw.csb};

    static DataSource source(int sound) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound);
    }

    /** The host's part: a phone knows the bundled sounds, Robolectric must be told them. */
    static void knowSounds() {
        for (int sound : SOUNDS) {
            // A duration of 1000 ms and a preparation delay of 0, so preparing completes at once.
            ShadowMediaPlayer.addMediaInfo(source(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** MainActivity as the app starts it, with the given tab selected. */
    static ActivityController<MainActivity> mainOnTab(int tab) {
        // setup takes the activity through create, start, postCreate and resume and makes it
        // visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(tab);
        // Runs the tab's fragment transaction, so the selected fragment exists when the controller
        // is returned.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Resets the app's statics and runs the server stand-in on a fresh folder, for one test. */
    static final class Server extends TemporaryFolder {
        /**
         * Set in before; after calls stop on it, so it is only valid between the two.
         */
        StubServer stub;

        @Override
        protected void before() throws Throwable {
            // Creates the folder first, since getRoot is used just below.
            super.before();
            resetStatics();
            // Only the port is taken from the server setting; the stub serves files from the new
            // folder.
            stub = new StubServer(URI.create(SERVER).getPort(), getRoot().toPath());
        }

        @Override
        protected void after() {
            // The server is stopped before super.after deletes the folder it serves.
            stub.stop();
            super.after();
        }

        void write(String path, String content) throws IOException {
            // Slashes in path become subfolders under the root; createDirectories then makes any
            // that are missing.
            Path file = getRoot().toPath().resolve(path);
            Files.createDirectories(file.getParent());
            Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper, in real time, until done holds or five seconds have passed. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 × 20 ms, about five seconds, sleeping in real time and idling the looper after
        // each sleep.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Evaluated once more, so a condition that became true on the last idle still counts.
        return done.getAsBoolean();
    }
}
