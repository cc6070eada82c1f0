/*
 * Exercises the sign-in activity against the test web service: the field checks, the OTP dialog
 * with its resend countdown, filling the code from the SMS consent result, and where a returning
 * user is sent next. Before each test the clock is moved forward and a fresh activity is built.
 * The tests then type into the three fields and click sign-in, and wait through Ui.waitFor because
 * the network replies arrive asynchronously. The service is also called directly to read the last
 * OTP or to create verified users. verifiedUser and nextActivity are shared with RegistrationTest.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import app.session.ApiEndpoints;
import app.session.PrefsManager;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import ellarel.atoz_mentors.Activities.Login_Activity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestService;
import testsupport.Ui;

/** Jobs 1 and 2: sign in, and the OTP dialog with its countdown, resend and SMS consent. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    Login_Activity login;

    @Before
    public void openSignIn() {
        TestService.ensureStarted();
        // Login shows an OTP dialog only 10 s after the last one; the host clock starts near 0
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    EditText field(int id) { return login.findViewById(id); }

    void signIn(String mobile, String name, String email) {
        field(R.id.edmobno_login).setText(mobile);
        field(R.id.edname_login).setText(name);
        field(R.id.edemail_login).setText(email);
        // Validation runs on this click; a failed check sets an error on its field, as
        // fieldChecksAndNoNetworkSendNothing shows.
        login.findViewById(R.id.login_bt).performClick();
    }

    Dialog otpDialog() {
        // Waits for the dialog that holds the otp field, because a progress dialog may be the
        // latest one at first.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String nextActivity(Activity from) {
        // the screen's own start, not a permission request or camera intent that sits below it
        Ui.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() != null);
        // Peek rather than get leaves the start queued, so callers can still read its extras with
        // getNextStartedActivity.
        return shadowOf(from).peekNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void newNumberVerifiesByOtpFromTheConsentedSms() throws Exception {
        signIn("9100000001", "Asha", "asha@example.com");
        Dialog dialog = otpDialog();
        // The dialog names both the mobile number and the email address the code was sent to.
        assertEquals("9100000001 and at asha@example.com", ((TextView) dialog.findViewById(R.id.otpmob_no)).getText().toString());
        // Verifying with the code field empty is refused locally with a toast.
        dialog.findViewById(R.id.verify_button).performClick();
        assertEquals("Please Enter OTP", ShadowToast.getTextOfLatestToast());

        TextView resend = dialog.findViewById(R.id.regenrate_button);
        // Sixty seconds in, the label must show 50 to 69 seconds left, so the countdown runs about
        // two minutes; 61 s more, 121 s in all, re-enables resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().matches("Left [56]\\d \\(s\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        // Resend disables itself again while the new code is requested.
        assertFalse(resend.isEnabled());
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the progress of the resend
        // The code the service generated for this number, which the SMS would carry.
        String otp = TestService.lastOtp("9100000001");

        // the Play-services host's part: the SMS_RETRIEVED broadcast, then the consent screen's result
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                        .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                        .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent("consent")),
                "com.google.android.gms.auth.api.phone.permission.SEND");
        // Idling delivers the broadcast, which carries the receiver permission, so that the
        // activity can start the consent intent for result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult consent = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("consent", consent.intent.getAction());
        // The consent result's message contains the code, and the activity copies it into the otp
        // field.
        shadowOf(login).receiveResult(consent.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is " + otp + ". Do not share it."));
        assertEquals(otp, ((TextView) dialog.findViewById(R.id.otp)).getText().toString());

        dialog.findViewById(R.id.verify_button).performClick();
        assertEquals(".Activities.Registration_Activity", nextActivity(login));
        // A successful verification finishes the sign-in screen.
        assertTrue(login.isFinishing());
        // A second user_login for the same number gives the id to compare with the extra and shows
        // the mobile is now marked verified.
        org.json.JSONObject user = TestService.post("user_login", "user_mobile_no", "9100000001").getJSONObject("user_details");
        assertEquals(user.getString("user_id"), shadowOf(login).getNextStartedActivity().getStringExtra("user_id_login"));
        assertEquals("1", user.getString("mob_verification_status"));
    }

    @Test
    public void wrongOtpShowsTheServiceMessage() {
        signIn("9100000002", "Ravi", "ravi@example.com");
        Dialog dialog = otpDialog();
        ((TextView) dialog.findViewById(R.id.otp)).setText("12345");
        dialog.findViewById(R.id.verify_button).performClick();
        Ui.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fieldChecksAndNoNetworkSendNothing() {
        // Nine digits fail the mobile check.
        signIn("910000000", "Asha", "asha@example.com");
        assertEquals("Please Enter Valid Mobile Number", field(R.id.edmobno_login).getError().toString());
        signIn("9100000003", "", "asha@example.com");
        assertEquals("Enter Your Name", field(R.id.edname_login).getError().toString());
        signIn("9100000003", "Asha", "asha@example");
        assertEquals("Invalid email address", field(R.id.edemail_login).getError().toString());
        // With no active network the activity shows a toast and sends nothing, so no OTP exists
        // for the number.
        shadowOf((ConnectivityManager) login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signIn("9100000003", "Asha", "asha@example.com");
        assertEquals("No Internet Connection Found", ShadowToast.getTextOfLatestToast());
        assertNull(TestService.lastOtp("9100000003"));
    }

    @Test
    public void emailWithSubdomainDigitsHyphensAndCapitalsIsAccepted() {
        signIn("9100000006", "Dev", "Dev.K@mail-2.Example.co.in");
        otpDialog();
        assertNull(field(R.id.edemail_login).getError());
    }

    @Test
    public void verifyAndResendAnswersThatAreNotJsonCloseTheProgress() {
        signIn("9100000007", "Nila", "nila@example.com");
        Dialog dialog = otpDialog();
        String verify = ApiEndpoints.verifyOtpUrl, resend = ApiEndpoints.resendOtpUrl;
        // the service's image path answers a PNG, not JSON
        ApiEndpoints.verifyOtpUrl = ApiEndpoints.resendOtpUrl = ApiEndpoints.baseUrl + "uploads/any.png";
        try {
            ((TextView) dialog.findViewById(R.id.otp)).setText("123456");
            dialog.findViewById(R.id.verify_button).performClick();
            Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // A reply that cannot be parsed closes only the progress dialog and leaves the OTP
            // dialog open.
            assertTrue(dialog.isShowing()); // the OTP can be sent again
            // 121 seconds end the resend countdown, so the resend button is enabled for the click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            dialog.findViewById(R.id.regenrate_button).performClick();
            Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiEndpoints.verifyOtpUrl = verify;
            ApiEndpoints.resendOtpUrl = resend;
        }
    }

    static String verifiedUser(String mobile) throws Exception {
        // Logs in through the service, then verifies with the OTP the service issued, all without
        // the UI.
        String id = TestService.post("user_login", "user_mobile_no", mobile).getJSONObject("user_details").getString("user_id");
        TestService.post("verify_user_OTP", "user_id", id, "verification_code", TestService.lastOtp(mobile));
        return id;
    }

    @Test
    public void returningUsersGoToTheDashboardOrToTheProfile() throws Exception {
        String done = verifiedUser("9100000004");
        byte[] png;
        // Fetches a PNG from the service to upload as a base64 profile image.
        try (InputStream in = new URL("https://" + TestService.ensureStarted() + "/uploads/any.png").openStream()) {
            png = in.readAllBytes();
        }
        // Registering with course 2 completes the profile; the returned image URL is kept for
        // comparison with preferences.
        String photo = TestService.post("user_registration", "user_id", done, "course_id", "2",
                "user_profile_img", Base64.getEncoder().encodeToString(png)).getJSONObject("user_details").getString("user_profile_img");
        signIn("9100000004", "Meera", "meera@example.com");
        // A completed profile goes straight to MainActivity, with the id, photo and course saved
        // in preferences.
        assertEquals(".Activities.MainActivity", nextActivity(login));
        assertTrue(login.isFinishing());
        assertEquals(done, PrefsManager.getUserId(login));
        assertEquals(photo, PrefsManager.getProfileImage(login));
        assertEquals("Class 12 Mathematics", PrefsManager.getCourseTitle(login));
        assertEquals("2", PrefsManager.getCourseId(login));

        String half = verifiedUser("9100000005");
        // A new activity is built because the first one has finished.
        login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        signIn("9100000005", "Kiran", "kiran@example.com");
        // A verified user without a registration is sent to the profile screen with its user id.
        assertEquals(".Activities.Registration_Activity", nextActivity(login));
        assertEquals(half, shadowOf(login).getNextStartedActivity().getStringExtra("user_id_login"));
    }
}
