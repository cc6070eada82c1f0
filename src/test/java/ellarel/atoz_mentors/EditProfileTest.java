/*
 * Exercises the Edit profile screen of MainActivity against TestService. open signs in a user,
 * waits for the subjects screen, opens type 5 and waits until the name field holds the service's
 * value; every test starts there. save presses the edit button, expects the success toast and the
 * return to Subjects, then reads the profile back from the service, so assertions compare what the
 * server holds. Photos reach the app as shadowed activity results: a camera bitmap in the data
 * extra, or a gallery content URI backed by a RoboCursor. Endpoint URLs and external storage files
 * changed by a test are restored in finally blocks.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import app.session.ApiEndpoints;
import app.session.PrefsManager;
import ellarel.atoz_mentors.Activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestService;
import testsupport.Ui;

/** Edit profile (MainActivity.showFragment type 5) against the service: form, save, photo, mobile change, unlock code. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Set by open; every helper below reads it, so open must run first in each test.
     */
    private MainActivity activity;
    private String userId;

    /** A signed-in user on the subjects screen opens Edit profile (type 5) and the form fills from the service. */
    private void open(String mobile) throws Exception {
        TestService.ensureStarted();
        userId = TestService.signedInUser(context, mobile);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> visible("Subjects"));
        MainActivity.showFragment(5, null);
        // The service names a fresh user "Student " plus the mobile, so this text shows the form
        // has loaded from the service.
        Ui.waitFor(() -> text(R.id.ed_name).equals("Student " + mobile));
    }

    private boolean visible(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The number dialog and the unlock code dialog share the unlock_code and ok_button ids, so
     * this one helper fills and confirms either. It returns the dialog so a caller can check that
     * it stayed open.
     */
    private static Dialog clickOkIn(String input) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.unlock_code)).setText(input);
        d.findViewById(R.id.ok_button).performClick();
        return d;
    }

    private JSONObject profile() throws Exception {
        // The server's copy of the profile, independent of what the screen shows.
        return TestService.post("get_user_profile", "user_id", userId).getJSONObject("user_details");
    }

    private static Bitmap bitmap(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled with one color; only the width and height matter to the assertions.
        b.eraseColor(Color.GREEN);
        return b;
    }

    /** Taps the photo, picks "Take Photo" (0) or "Choose from Library" (1) and hands back the picker's result. */
    private void pickPhoto(int item, Intent result) {
        activity.findViewById(R.id.profile_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Answers the activity the app just started for a result with RESULT_OK and the given
        // data, as the picker would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** Picks from the gallery a picture stored on the device, as its content URI resolves to the file. */
    private void pickFromGallery(Bitmap picture) throws Exception {
        File file = new File(context.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the stored picture keeps its exact
            // size.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No real provider serves this URI; only the cursor registered below makes it resolve.
        Uri uri = Uri.parse("content://gallery.example/images/7");
        RoboCursor cursor = new RoboCursor();
        // The content URI resolves through the DATA column to a path, so the cursor holds one row:
        // the cached file.
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{file.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        pickPhoto(1, new Intent().setData(uri));
    }

    private JSONObject save() throws Exception {
        activity.findViewById(R.id.btn_edit).performClick();
        // The toast is checked and the server profile read only after the screen has returned to
        // Subjects.
        Ui.waitFor(() -> visible("Subjects"));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        return profile();
    }

    /** The photo the service stored, as its image URL serves it. */
    private static Bitmap uploaded(JSONObject profile) throws Exception {
        // user_profile_img is a URL the service serves, so the fetched bytes are the picture the
        // upload stored.
        try (InputStream in = new URL(profile.getString("user_profile_img")).openStream()) {
            byte[] png = in.readAllBytes();
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }
    }

    @Test
    public void formFillsAndSavingNameEmailCourseAndPhotoReturnsToSubjects() throws Exception {
        open("9200000010");
        assertEquals("9200000010", text(R.id.u_mob));
        assertEquals("s9200000010@example.com", text(R.id.ed_email));
        assertEquals("Class 10 Science", text(R.id.ed_course));

        ((EditText) activity.findViewById(R.id.ed_name)).setText("Asha Rao");
        ((EditText) activity.findViewById(R.id.ed_email)).setText("asha@example.com");
        // The course list comes from the service. Until it holds at least two courses the dialog
        // is dismissed and the field clicked again, so each retry opens a fresh dialog.
        Ui.waitFor(() -> {
            activity.findViewById(R.id.ed_course).performClick();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
            if (list.getCount() < 2) {
                ShadowDialog.getLatestDialog().dismiss();
                return false;
            }
            // Position 1 is the second course, Class 12 Mathematics, whose id is 2 as the save
            // confirms below.
            list.performItemClick(list.getChildAt(1), 1, 1);
            return true;
        });
        assertEquals("Class 12 Mathematics", text(R.id.ed_course));

        pickPhoto(0, new Intent().putExtra("data", bitmap(40, 40)));
        JSONObject saved = save();
        assertEquals("Asha Rao", saved.getString("user_full_name"));
        assertEquals("asha@example.com", saved.getString("user_email"));
        assertEquals("2", saved.getString("course_id"));
        assertEquals(40, uploaded(saved).getWidth());
        // The new course also reaches prefs and the dashboard title opp_name.
        assertEquals("2", PrefsManager.getCourseId(context));
        assertEquals("Class 12 Mathematics", text(R.id.opp_name));
    }

    @Test
    public void changingMobileSendsOtpAndVerifiedNumberShows() throws Exception {
        open("9200000020");
        activity.findViewById(R.id.change_btn).performClick();
        // 920000002 has nine digits and is refused by the app: the toast is checked at once and
        // the dialog stays open for another try.
        Dialog numberDialog = clickOkIn("920000002");
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        assertTrue(numberDialog.isShowing());
        clickOkIn("9200000021");
        // A ten-digit number sends an OTP; the OTP dialog is recognised by its otp field.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        assertEquals("9200000021", ((TextView) otp.findViewById(R.id.otpmob_no)).getText().toString());
        // Verifying with an empty field is refused before any request, as the immediate toast
        // shows.
        otp.findViewById(R.id.verify_button).performClick();
        assertEquals("Please Enter OTP", ShadowToast.getTextOfLatestToast());
        ((TextView) otp.findViewById(R.id.otp)).setText(TestService.lastOtp("9200000021"));
        otp.findViewById(R.id.verify_button).performClick();
        // The screen shows the new number only once the service confirms it.
        Ui.waitFor(() -> text(R.id.u_mob).equals("9200000021"));
        assertEquals("9200000021", profile().getString("user_mobile_no"));
    }

    @Test
    public void unlockCodeIsCheckedAndNeverUnlocks() throws Exception {
        open("9200000030");
        activity.findViewById(R.id.unlock_code_btn).performClick();
        // ABC1234 is refused by the app, so its toast is there with no wait; ABCD12345 goes to the
        // service, so its answer has to be awaited.
        clickOkIn("ABC1234");
        assertEquals("Please enter valid code.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.unlock_code_btn).performClick();
        clickOkIn("ABCD12345");
        Ui.waitFor(() -> "Invalid code. This code cannot unlock a course.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code changes nothing: the button label, the editable course field, course 1 in
        // prefs and the lock flag on the server all stay.
        assertEquals("Unlock Code", text(R.id.unlock_code_btn));
        assertTrue(activity.findViewById(R.id.ed_course).isEnabled());
        assertEquals("1", PrefsManager.getCourseId(context));
        assertEquals("1", profile().getString("is_locked"));
    }

    @Test
    public void galleryPhotoIsScaledDownAndSent() throws Exception {
        open("9200000040");
        pickFromGallery(bitmap(800, 400));
        // halved while both halves stay at least 200 px: 800x400 -> 400x200
        Bitmap sent = uploaded(save());
        assertEquals(400, sent.getWidth());
        assertEquals(200, sent.getHeight());
    }

    @Test
    public void otpAnswersThatAreNotJsonStillCloseTheProgressDialog() throws Exception {
        open("9200000050");
        activity.findViewById(R.id.change_btn).performClick();
        clickOkIn("9200000051");
        Ui.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        // Both static URLs are kept so the finally block can restore them for later tests.
        String verify = ApiEndpoints.verifyOtpUrl, resend = ApiEndpoints.resendOtpUrl;
        // a page that answers with a PNG instead of JSON
        ApiEndpoints.verifyOtpUrl = ApiEndpoints.resendOtpUrl = ApiEndpoints.baseUrl + "uploads/otp.png";
        try {
            ((TextView) otp.findViewById(R.id.otp)).setText("123456");
            // Each button must show a progress dialog right after its click and close it once the
            // non-JSON reply has been handled.
            for (int button : new int[]{R.id.verify_button, R.id.regenrate_button}) {
                otp.findViewById(button).performClick();
                Dialog progress = ShadowDialog.getLatestDialog();
                assertTrue(progress.isShowing());
                Ui.waitFor(() -> !progress.isShowing());
            }
        } finally {
            ApiEndpoints.verifyOtpUrl = verify;
            ApiEndpoints.resendOtpUrl = resend;
        }
    }

    @Test
    public void aPhotoThatCannotBeStoredIsNotSentAndTheProfileStillSaves() throws Exception {
        open("9200000060");
        // the camera's and the gallery's folders on external storage cannot be made
        File camera = new File(Environment.getExternalStorageDirectory(), "MyProfile");
        File gallery = new File(camera.getParentFile(), "MygalleryProfile");
        // Makes sure the external storage root exists so the plain files below can be created.
        camera.getParentFile().mkdirs();
        try {
            // Plain files named like the camera and gallery folders stop those folders from being
            // made, so storing the photo fails on both paths.
            assertTrue(camera.createNewFile() && gallery.createNewFile());
            pickPhoto(0, new Intent().putExtra("data", bitmap(40, 40)));
            // No photo is sent, yet the profile still saves, with an empty stored image.
            assertEquals("", save().getString("user_profile_img"));
            // save left the form for Subjects, so the form is reopened before the gallery path is
            // tried.
            MainActivity.showFragment(5, null);
            Ui.waitFor(() -> text(R.id.ed_name).equals("Student 9200000060"));
            pickFromGallery(bitmap(400, 400));
            assertEquals("", save().getString("user_profile_img"));
        } finally {
            // Removed so later tests can create the folders.
            camera.delete();
            gallery.delete();
        }
    }
}
