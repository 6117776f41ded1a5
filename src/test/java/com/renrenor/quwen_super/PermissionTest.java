/*
 * Follows MainActivity's request for two permissions through the permission library's
 * PermissionActivity. Robolectric does not start that activity itself, so each recorded intent is
 * built by hand. The first PermissionActivity checks for a rationale. With a rationale due, the
 * app's listener resumes the request, which starts a second PermissionActivity that makes the
 * actual request. Granting both and feeding the result back must leave exactly the rationale and
 * success log lines, in that order.
 */
package com.renrenor.quwen_super;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Order matters: assertArrayEquals compares element by element against what the app sends.
     */
    private static final String[] ASKED = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES"};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Removes the intent from the recorded list, so each call returns the next one. It fails the
     * assertion if that intent is for another class, and throws if nothing was started.
     */
    private static Intent nextPermissionActivity(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            // Only lines starting with "permission " are kept, so other MainActivity log output
            // cannot break the list comparison.
            if (item.msg.startsWith("permission ")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void startAsksForBothPermissionsResumesAfterTheRationaleAndHearsTheAnswer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent rationaleCheck = nextPermissionActivity(main);
        assertArrayEquals(ASKED, rationaleCheck.getStringArrayExtra("KEY_INPUT_PERMISSIONS"));

        // The phone says a rationale is due: the app's listener resumes the request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(ASKED[0], true);
        // Creating this first PermissionActivity runs its rationale check. Only its effect
        // matters: the app's listener resumes, and main records a new PermissionActivity start.
        Robolectric.buildActivity(PermissionActivity.class, rationaleCheck).create();
        PermissionActivity request = Robolectric.buildActivity(PermissionActivity.class, nextPermissionActivity(main)).create().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertArrayEquals(ASKED, asked.requestedPermissions);

        // Grants the permissions in the shadow as well, so any later check sees them as granted
        // and matches the result array below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        request.onRequestPermissionsResult(asked.requestCode, ASKED,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // List.of equality needs exactly these two messages in this order, with none in between.
        assertEquals(List.of("permission showRequestPermissionRationale", "permission onSucceed"), logged());
    }
}
