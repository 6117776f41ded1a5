/*
 * Runs the app's start-up in one Robolectric run and records what each screen shows. run asks the
 * package manager for the launcher intent and builds that activity. It then advances the main
 * looper in 50 ms steps alongside real time until the splash starts another activity, for at most
 * 300 steps, about fifteen seconds. The started intent is built into the next activity, and the
 * looper is idled so that screen settles. show prints each screen's visible texts through
 * printTexts and draws its decor view into a PNG. The shared counter shown numbers the files, so
 * the splash is 1 and main is 2.
 */
package com.renrenor.quwen_super;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric in the phone's place: Android has made MyApp,
 * then this starts the launcher activity from its launcher intent and lets the splash run its
 * course to the main screen, printing the texts of each screen and saving a PNG of it under
 * target/screens/. Start the server stand-in first (README); not part of the test command:
 *   mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    /**
     * A relative path, so the images land under the directory the run starts in.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts the screens saved so far; show raises it before naming a file, so names start at 1.
     */
    private int shown;

    @Test
    public void run() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Waits as a person would, the phone's clock going on with the real one.
        for (int i = 0; i < 300 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            // Sleeping lets real time pass for anything that does not run on the main looper,
            // while idleFor moves the looper's own clock by the same 50 ms, so both clocks stay in
            // step.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // show runs even if all 300 steps pass without a start. In that case the next line gets
        // null and the call to getComponent on it throws.
        show(splash, "splash");
        // Unlike peekNextStartedActivity in the loop, this removes the intent from the recorded
        // list.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Runs the work that the new activity posted during setup, so its views are in place
        // before they are printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "main");
    }

    private void show(Activity activity, String name) throws Exception {
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // Sized to the decor view's laid-out size; createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The directory may already exist; the result of mkdirs is not checked, and a failure
        // would show up when the stream opens.
        screens.mkdirs();
        // The increment comes first, so the first call writes 1-splash.png and the second writes
        // 2-main.png.
        File png = new File(screens, ++shown + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    /**
     * Walks the tree depth-first, printing a view's text before its children's. A view that is not
     * VISIBLE ends the walk for its whole subtree, so texts inside hidden containers are never
     * printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
