/*
 * Drives MainActivity under Robolectric against a running TestService, with the session stored
 * through PrefsManager before each activity is built. Each test either signs in a fresh user under
 * its own mobile number or stores an account the service never created. It then waits on the
 * fragment manager, the latest dialog or the stored prefs for the service's answer. Sign-out is
 * checked the same way everywhere: the next started activity is Login_Activity, the dashboard is
 * finishing and the stored user id is gone. One test swaps the status endpoint for a silent URL
 * and puts it back in a finally block.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import app.session.ApiEndpoints;
import app.session.PrefsManager;
import ellarel.atoz_mentors.Activities.Login_Activity;
import ellarel.atoz_mentors.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestService;
import testsupport.Ui;

/** The dashboard (MainActivity) of a signed-in user, its account check against the service and its Back rules. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void start() {
        // Runs before every test, so every activity built below can reach the service.
        TestService.ensureStarted();
    }

    /**
     * A tag that was never added gives false rather than a null error; an added but hidden
     * fragment also gives false.
     */
    private static boolean visible(MainActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so this check can pass
     * only once per activity.
     */
    private static void assertSignedOut(MainActivity a, Context context) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNull(PrefsManager.getUserId(context));
    }

    @Test
    public void subjectsScreenShowsCourseTitleAndSignOutReturnsToLogin() throws Exception {
        TestService.signedInUser(context, "9200000001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The subjects screen appears only after the service answers, hence a wait rather than an
        // immediate check.
        Ui.waitFor(() -> visible(a, "Subjects"));
        assertEquals("Class 10 Science", ((TextView) a.findViewById(R.id.opp_name)).getText().toString());
        // The side drawer must stay locked closed on the subjects screen, so it cannot be opened
        // from the start edge.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) a.findViewById(R.id.drawer_layout)).getDrawerLockMode(android.view.Gravity.START));
        a.findViewById(R.id.btn_signout).performClick();
        assertSignedOut(a, context);
    }

    @Test
    public void unverifiedNewNumberGetsVerificationDialogWhoseOkSignsOut() throws Exception {
        String userId = TestService.signedInUser(context, "9200000002");
        // Changes the number on the service side after sign-in, so the account now holds a number
        // the app has not verified.
        TestService.post("update_user_mobile_no", "user_id", userId, "user_mobile_no", "9200000003");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the verification dialog by its OK button, so a different latest dialog does
        // not end the wait.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok_button) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_button).performClick();
        assertSignedOut(a, context);
    }

    @Test
    public void unknownUserGetsReLoginDialog() throws Exception {
        PrefsManager.saveCourseId(context, "1");
        // Stores a user id the test service never created, so the account check fails, the
        // re-login dialog shows and the stored id is cleared.
        PrefsManager.saveUserData(context, "9299999", "null", "Class 10 Science");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Admin have logged you out, please restart app & login again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(PrefsManager.getUserId(context));
    }

    @Test
    public void reLoginAnswerAfterTheDashboardIsGoneShowsNoDialog() {
        PrefsManager.saveCourseId(context, "1");
        PrefsManager.saveUserData(context, "9299998", "null", "Class 10 Science");
        // left before the answer came (nothing runs on the main thread between these steps)
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        // The service answer still clears the stored id after the activity is destroyed; only once
        // that has happened does the missing dialog prove anything.
        Ui.waitFor(() -> PrefsManager.getUserId(context) == null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    @Test
    public void statusRequestThatTimesOutGivesUpWithTheToast() throws Exception {
        TestService.signedInUser(context, "9200000006");
        String url = ApiEndpoints.mobileStatusUrl;
        // A URL that never answers, so the status request runs into its timeout.
        ApiEndpoints.mobileStatusUrl = TestService.silentUrl();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // one 10 s attempt, then the error is told
            Ui.timeoutIsTold(25000);
        } finally {
            // mobileStatusUrl is a static field, so it is restored even when the test fails;
            // otherwise later tests would request the silent URL.
            ApiEndpoints.mobileStatusUrl = url;
        }
    }

    @Test
    public void practiceExtraOpensPractice() throws Exception {
        TestService.signedInUser(context, "9200000004");
        // Stores lecture 1 as the current lecture for the practice screen that the extra opens.
        PrefsManager.saveLectureId(context, "1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("practice", "practice")).setup().get();
        Ui.waitFor(() -> visible(a, "Practice"));
        // The practice extra replaces the default route: Subjects is never added, not merely
        // hidden.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Subjects"));
    }

    @Test
    public void backRules() throws Exception {
        TestService.signedInUser(context, "9200000005");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> visible(a, "Subjects"));
        // a screen without a rule of its own (Edit profile): Back pops the back stack
        MainActivity.showFragment(5, null);
        Ui.waitFor(() -> visible(a, "Edit_Profile"));
        a.onBackPressed();
        Ui.waitFor(() -> visible(a, "Subjects"));
        assertFalse(a.isFinishing());
        // Waits for the take button itself, not only for the fragment, before clicking it.
        Ui.waitFor(() -> a.findViewById(R.id.take_btn) != null);
        a.findViewById(R.id.take_btn).performClick();
        Ui.waitFor(() -> visible(a, "Test_introduction"));
        // the test starts once its questions are stored, as the question count shows
        Ui.waitFor(() -> ((TextView) a.findViewById(R.id.no_questions)).length() > 0);
        // The fab on the introduction starts the test, which leads to Test_Papers.
        a.findViewById(R.id.fab).performClick();
        // during a test: Back asks whether to abort, and aborting leads to the subjects
        Ui.waitFor(() -> visible(a, "Test_Papers"));
        a.onBackPressed();
        Dialog abort = ShadowDialog.getLatestDialog();
        assertTrue(abort.isShowing());
        // Aborting goes straight back to Subjects, not to the introduction.
        abort.findViewById(R.id.abort_button).performClick();
        Ui.waitFor(() -> visible(a, "Subjects"));
        // Practice: Back opens the subjects; on the subjects Back closes the dashboard
        MainActivity.showFragment(11, null);
        Ui.waitFor(() -> visible(a, "Practice"));
        a.onBackPressed();
        Ui.waitFor(() -> visible(a, "Subjects"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // Back on the subjects screen finishes the dashboard at once, so no wait is needed before
        // this check.
        assertTrue(a.isFinishing());
    }
}
