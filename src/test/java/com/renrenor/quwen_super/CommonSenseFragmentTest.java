/*
 * Checks that the notifications tab loads a page bundled in the app's assets. The WebView's last
 * loaded URL must start with the android_asset prefix, and the asset found at the rest of that
 * path must contain the expected text. Statics are reset first, so no earlier test's state carries
 * over.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CommonSenseFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void adviceTabLoadsTheBundledPage() throws Exception {
        MainActivity main = TestSupport.mainOnTab(R.id.navigation_notifications).get();
        String url = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
        String assetPrefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(assetPrefix));
        try (InputStream page = main.getAssets().open(url.substring(assetPrefix.length()))) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // page as one token.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("防蚊"));
        }
    }
}
