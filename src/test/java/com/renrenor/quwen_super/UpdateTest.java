/*
 * Tests the app's update check. offer serves an update XML with a vcode and an APK URL on
 * StubServer, together with that APK's bytes. vcode 21 counts as newer and 20 does not. Starting
 * MainActivity checks and downloads the APK to a fixed file, then shows a dialog. Confirming it
 * opens an install intent through the file provider only if the APK's signer matches the installed
 * app's. Otherwise the file is deleted. AboutActivity's update button checks again: it reuses an
 * APK already downloaded, and shows a toast when there is no update.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String PACKAGE = "com.renrenor.quwen_super";
    /**
     * Compared only for equality between the installed app's signature and the downloaded APK's.
     */
    private static final Signature SIGNER = new Signature("0a1b2c3d");

    @Rule
    public TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // Flag "1" keeps ads out of these runs.
        server.write(TestSupport.FLAG, "1");
        // The host's part: storage is mounted, and the installed app is signed by SIGNER.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the installed package the SIGNER signature that the downloaded APK is compared
        // against.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[]{SIGNER};
    }

    private void offer(int vcode, String apk) throws Exception {
        // The path is a full URL on StubServer, so the app fetches the APK body written on the
        // next line.
        server.write(TestSupport.UPDATE, "<update><vcode>" + vcode + "</vcode><path>"
                + TestSupport.SERVER + "/sdapk/quwen_super/new.apk</path></update>");
        server.write("sdapk/quwen_super/new.apk", apk);
    }

    private static File downloaded() {
        // The file the app downloads to under external storage; its name includes the 21 of the
        // offered version.
        return new File(Environment.getExternalStorageDirectory(), "w_mytemp/quwensuper21.apk");
    }

    /** The host's part: what the downloaded APK is. */
    private static void describeDownload(Signature signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{signer};
        // When the app asks for the archive info of the downloaded file's path, it gets this info.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(downloaded().getPath(), info);
    }

    private static AlertDialog awaitUpdateDialog() throws Exception {
        // Waits up to five seconds in real time, because the dialog appears only after the check
        // and the download finish.
        assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("已为您准备好新版本的更新包，是否立即更新？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static Intent nextView(Activity from) {
        Intent next;
        // Discards started intents until one with ACTION_VIEW appears. It returns null once the
        // list runs out.
        while ((next = shadowOf(from).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
        }
        return next;
    }

    @Test
    public void newVersionIsDownloadedOnceAndInstalledThroughTheFileProvider() throws Exception {
        offer(21, "first build");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Dismissed without an answer; the APK is already on disk by the time the dialog shows.
        awaitUpdateDialog().dismiss();
        assertEquals("first build", new String(Files.readAllBytes(downloaded().toPath()), StandardCharsets.UTF_8));

        // Checked again by hand: the APK already downloaded is offered, not fetched again.
        offer(21, "second build");
        // The second offer serves new bytes under the same version 21.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_update).performClick();
        AlertDialog dialog = awaitUpdateDialog();
        // The first bytes are still on disk: the existing download was reused and not fetched
        // again.
        assertEquals("first build", new String(Files.readAllBytes(downloaded().toPath()), StandardCharsets.UTF_8));

        // Set just before the click, because the signer check happens when the install is
        // confirmed.
        describeDownload(SIGNER);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent install = nextView(about);
        // The file is exposed as a content URI through the TTFileProvider authority under its
        // external root. The read grant flag lets the installer open it.
        assertEquals("content://" + PACKAGE + ".TTFileProvider/external/w_mytemp/quwensuper21.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anApkSignedByAnotherIsDeletedNotOpened() throws Exception {
        offer(21, "foreign build");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = awaitUpdateDialog();
        // The downloaded APK reports a different signer from the installed app.
        describeDownload(new Signature("ffee"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(downloaded().exists());
        // No install intent was started for the foreign APK.
        assertNull(nextView(main));
    }

    @Test
    public void noUpdateIsSilentAtStartAndToastedInAbout() throws Exception {
        // vcode 20 is not newer, so the start-up check finds no update.
        offer(20, "same build");
        Robolectric.buildActivity(MainActivity.class).setup();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_update).performClick();
        // Only the check from About shows a toast; the start-up check shows nothing.
        assertTrue(TestSupport.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // No dialog appeared from either check, and nothing was downloaded.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(downloaded().exists());
    }
}
