/*
 * Drives the camera and storage permission flow on the sign-in and profile activities by feeding
 * results straight into onRequestPermissionsResult and then inspecting the shadow activity, the
 * latest dialog and the latest toast. Static helpers check the last recorded request and the
 * explanation dialog, click dialog buttons, and chain these into the two refusal paths: the
 * rationale path and the settings path. Each test runs these paths in order. The rationale flag on
 * the package-manager shadow decides which path a refusal takes, and it is switched back off at
 * the end of the rationale path so that the next refusal counts as final.
 */
package ellarel.atoz_mentors;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ellarel.atoz_mentors.Activities.Login_Activity;
import ellarel.atoz_mentors.Activities.Registration_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestService;

/** Job 3: the camera and storage permissions on the sign-in and profile screens. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * Order matters: assertArrayEquals compares element by element, so the activity must request
     * the three permissions in exactly this order.
     */
    static final String[] ASKED = {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    /**
     * One denial per entry of ASKED, because onRequestPermissionsResult pairs the two arrays by
     * index.
     */
    static final int[] REFUSED = {PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED};

    static ShadowActivity.PermissionsRequest asked(Activity a) {
        // Callers compare the returned object by identity to tell whether a new request was made
        // since an earlier call.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(ASKED, r.requestedPermissions);
        assertEquals(100, r.requestCode);
        return r;
    }

    static AlertDialog explained() {
        // The cast assumes the latest dialog is an androidx AlertDialog; any other dialog type
        // fails the test with a ClassCastException.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("This app needs Camera and Read External Storage permissions.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling runs what the click posted, such as a new permission request or an activity
        // start, before the caller inspects it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Refused with "ask again" left on: the rationale, whose Grant asks again and whose Cancel just closes. */
    static void rationale(Activity a) {
        ShadowActivity.PermissionsRequest first = asked(a);
        // With this flag true, the refusal below makes the activity show the explanation instead
        // of treating the refusal as final.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        a.onRequestPermissionsResult(100, ASKED, REFUSED);
        // Cancel closes the dialog, and the last request stays the same object, which proves that
        // nothing was asked again.
        click(explained(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(first, shadowOf(a).getLastRequestedPermission());
        a.onRequestPermissionsResult(100, ASKED, REFUSED);
        // Grant must issue a fresh request, so asked() now returns a different object that still
        // has the same permissions and code.
        click(explained(), DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, asked(a));
        // Turning the flag off means the next refusal is taken as final, and the callers depend on
        // that.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
    }

    /** After a refusal for good, the next check explains, and Grant opens the app's settings page. */
    static void settings(Activity a) {
        // The explanation dialog must already be showing; the caller's fresh activity or resume is
        // what raised it.
        click(explained(), DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivityForResult consumes the recorded start, so nothing may have read it
        // before this point.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        // The settings page is opened for this app's own package through a package: URI.
        assertEquals("package:ellarel.atoz_mentors", open.getDataString());
        assertEquals("Go to Permissions to Grant  Camera and Read External Storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInAsksExplainsAndSendsToSettings() {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        // With everything granted, neither a toast nor a dialog may appear.
        login.onRequestPermissionsResult(100, ASKED, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        rationale(login);
        login.onRequestPermissionsResult(100, ASKED, REFUSED); // "don't ask again"
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());

        // A freshly set-up activity checks again when it is created and, with the flag still off,
        // shows the explanation whose Grant leads to settings.
        settings(Robolectric.buildActivity(Login_Activity.class).setup().get());
    }

    @Test
    public void profileAsksExplainsSendsToSettingsAndStopsOnceGranted() {
        TestService.ensureStarted();
        ActivityController<Registration_Activity> c = Robolectric.buildActivity(Registration_Activity.class).setup();
        rationale(c.get());
        // Pausing and resuming makes the activity check again, and that check raises the
        // explanation that settings() clicks.
        c.pause().resume();
        settings(c.get());

        // Once all three permissions are granted, another resume must neither show a new dialog
        // nor make a new request; both are checked by identity against the ones recorded before.
        shadowOf(c.get().getApplication()).grantPermissions(ASKED);
        ShadowActivity.PermissionsRequest last = shadowOf(c.get()).getLastRequestedPermission();
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        c.pause().resume();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertSame(last, shadowOf(c.get()).getLastRequestedPermission());
    }
}
