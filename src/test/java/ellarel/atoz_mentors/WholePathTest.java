/*
 * A single Robolectric test takes a new mobile number through sign-in, entry of the OTP the
 * service recorded, registration with the first course listed, and a check of the two subject
 * tiles on the main screen, all against the in-process web service. Each activity is built by hand
 * from the intent its predecessor started, taken through next. Waits poll the main looper while
 * requests run on their own threads.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import ellarel.atoz_mentors.Activities.Login_Activity;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.Activities.Registration_Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import testsupport.TestService;
import testsupport.Ui;

/** The whole path through the app against the web service: a fresh number to the subjects of its course. */
@RunWith(RobolectricTestRunner.class)
public class WholePathTest {

    @Test
    public void freshNumberSignsInVerifiesRegistersAndSeesItsSubjects() {
        TestService.ensureStarted();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        ((TextView) login.findViewById(R.id.edmobno_login)).setText("9700000001");
        ((TextView) login.findViewById(R.id.edname_login)).setText("Ravi");
        ((TextView) login.findViewById(R.id.edemail_login)).setText("ravi@example.com");
        login.findViewById(R.id.login_bt).performClick();
        // Waits for a dialog that holds the OTP field, not for any dialog.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((TextView) otp.findViewById(R.id.otp)).setText(TestService.lastOtp("9700000001"));
        otp.findViewById(R.id.verify_button).performClick();

        Intent toRegistration = next(login);
        Registration_Activity reg = Robolectric.buildActivity(Registration_Activity.class, toRegistration).setup().get();
        Ui.waitFor(() -> {
            // The course field is tapped on every pass, reopening the picker until its list has
            // loaded from the service.
            reg.findViewById(R.id.edcourse_signup).performClick();
            return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).getCount() > 0;
        });
        ListView courses = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Builds row 0's view from the adapter and clicks it, choosing the first course.
        courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
        reg.findViewById(R.id.btn_register).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(reg)).setup().get();
        Ui.waitFor(() -> {
            GridView grid = main.findViewById(R.id.gridview);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
        });
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals("Physics", tile(grid, 0));
        assertEquals("Chemistry", tile(grid, 1));
    }

    private static String tile(GridView grid, int i) {
        // The view is built from the adapter, so the tile need not be on screen.
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.subject_name)).getText().toString();
    }

    private static Intent next(android.app.Activity from) {
        SignInTest.nextActivity(from);
        // getNextStartedActivity also removes the intent from Robolectric's record, so each intent
        // is taken once; it gives null when none is left.
        return shadowOf(from).getNextStartedActivity();
    }
}
