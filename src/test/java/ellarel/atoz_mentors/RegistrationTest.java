/*
 * Drives the profile-completion activity against the test web service. Each test creates and
 * verifies a user for a fresh mobile number directly through the service, then opens the activity
 * with that user id and exercises photo choice, the course picker and registration. Photos arrive
 * as activity results for the camera or gallery intent. On the gallery path, an in-test content
 * provider reports the file path that the test stores in a static field. Timeouts are forced by
 * pointing the static endpoint URLs in ApiEndpoints at an address that never answers. A finally
 * block restores each URL because every test shares them.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.session.ApiEndpoints;
import app.session.PrefsManager;
import ellarel.atoz_mentors.Activities.Registration_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestService;
import testsupport.Ui;

/** Job 4: complete the profile (course picker, photo from the gallery or the camera, registration). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** The gallery's provider (the host's part): the picked image's file under its DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates reads what the test set; it
         * must be assigned before the activity queries it.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and all selection arguments: every query returns one row whose only
         * column holds path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Set by open(), which every test calls first; the other helpers all read it.
     */
    Registration_Activity reg;

    void open(String mobile) throws Exception {
        TestService.ensureStarted();
        // The user is created and verified through the service without the sign-in screen, and its
        // id reaches the activity through the user_id_login extra.
        String id = SignInTest.verifiedUser(mobile);
        reg = Robolectric.buildActivity(Registration_Activity.class, new Intent().putExtra("user_id_login", id)).setup().get();
    }

    /** Picks a photo source in the "Add Photo!" dialog and hands back the result. */
    void photo(int item, Intent result) {
        reg.findViewById(R.id.profile_img).performClick();
        // Item 0 is the camera and item 1 the gallery, as the tests use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The chosen item must have started an activity for result; the test answers that recorded
        // intent with RESULT_OK and the given data.
        ShadowActivity.IntentForResult asked = shadowOf(reg).getNextStartedActivityForResult();
        shadowOf(reg).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /** The photo as shown once Picasso has delivered it (its batches wait on the clock). */
    Bitmap shown() {
        ImageView view = reg.findViewById(R.id.profile_img);
        Ui.waitFor(() -> {
            // Each pass advances the main looper by 100 ms so that work waiting on the clock can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() != 96; // the placeholder
        });
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Cropped square and drawn as a circle (the default graphics draw no pixels, which runs on every host). */
    static void assertRound(Bitmap shown, int size) {
        assertEquals(size, shown.getWidth());
        assertEquals(size, shown.getHeight());
        // A transparent top-left pixel shows that the corner was cut away by the circular drawing.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }

    ListView coursePicker() {
        Ui.waitFor(() -> {
            // Each pass clicks the field again, reopening the picker until the course list has
            // arrived and filled it.
            reg.findViewById(R.id.edcourse_signup).performClick();
            return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).getCount() > 0;
        });
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
    }

    /** Registers and returns the photo the service stored. */
    Bitmap register() throws Exception {
        reg.findViewById(R.id.btn_register).performClick();
        // Registration must start MainActivity; only after that is the stored image URL read from
        // preferences.
        assertEquals(".Activities.MainActivity", SignInTest.nextActivity(reg));
        // Downloads the photo from the URL the service returned, so its size and pixels can be
        // compared with what was picked.
        try (InputStream in = new URL(PrefsManager.getProfileImage(reg)).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void galleryPhotoAndPickedCourseCompleteTheProfile() throws Exception {
        open("9100000101");
        // With no course chosen, registration stops at this toast.
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("Please Select Course", ShadowToast.getTextOfLatestToast());

        Bitmap picked = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        // The file goes in the app's cache directory so the activity can open the path that the
        // provider reports.
        File file = new File(reg.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        // Registers the provider under the authority that the content URI below uses.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        photo(1, new Intent().setData(Uri.parse("content://gallery/images/7")));
        assertRound(shown(), 240); // decoded at half size (320x240), cropped square

        ListView list = coursePicker();
        assertEquals(2, list.getCount());
        // Builds the row view from the adapter to read its text and to pass it to the item click.
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.sp_text);
        assertEquals("Class 12 Mathematics", row.getText().toString());
        // Position 1 picks the second course, whose id is later stored as "2".
        list.performItemClick(row, 1, 1);
        assertEquals("Class 12 Mathematics", ((TextView) reg.findViewById(R.id.edcourse_signup)).getText().toString());

        Bitmap stored = register();
        // The service keeps the 320 px half-size decode, not the cropped circle, and its red body
        // shows the pixels came through unchanged.
        assertEquals(320, stored.getWidth());
        assertEquals(Color.RED, stored.getPixel(10, 10));
        assertEquals("2", PrefsManager.getCourseId(reg));
        assertEquals("Class 12 Mathematics", PrefsManager.getCourseTitle(reg));
        // A successful registration finishes the profile screen.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void photosThatCannotBeSavedAreToldAndTheProfileStillCompletes() throws Exception {
        open("9100000103");
        // storage that cannot be written: a plain file stands where each photo folder goes
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        assertTrue(new File(storage, "MyProfile").createNewFile());
        assertTrue(new File(storage, "MygalleryProfile").createNewFile());
        // Camera path: saving into the blocked folder fails, and the exception's text is shown as
        // a toast.
        photo(0, new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.io.IOException"));
        // Cleared so that the next assertion sees only the toast from the gallery path.
        ShadowToast.reset();
        File file = new File(reg.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        photo(1, new Intent().setData(Uri.parse("content://gallery/images/8")));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.io.IOException"));

        // A null view is enough for a click at position 0 of the picker.
        coursePicker().performItemClick(null, 0, 0);
        reg.findViewById(R.id.btn_register).performClick();
        // Failed photo saves do not block registration.
        assertEquals(".Activities.MainActivity", SignInTest.nextActivity(reg));
    }

    @Test
    public void registerRequestThatTimesOutGivesUpWithTheToast() throws Exception {
        open("9100000104");
        coursePicker().performItemClick(null, 0, 0);
        String url = ApiEndpoints.registrationUrl;
        // The shared static endpoint is pointed at a URL that never answers, and finally puts the
        // real one back.
        ApiEndpoints.registrationUrl = TestService.silentUrl();
        try {
            reg.findViewById(R.id.btn_register).performClick();
            // Taken right after the click, while the latest dialog is the registration's progress
            // dialog.
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            // one 10 s attempt, then the error: the progress closes and the timeout is told
            Ui.waitFor(25000, () -> !progress.isShowing());
            assertEquals("com.android.volley.TimeoutError", ShadowToast.getTextOfLatestToast());
            // After the timeout the activity stays open, so the user can try again.
            assertFalse(reg.isFinishing());
        } finally {
            ApiEndpoints.registrationUrl = url;
        }
    }

    @Test
    public void courseListRequestThatTimesOutGivesUpWithTheToast() throws Exception {
        TestService.ensureStarted();
        String url = ApiEndpoints.allCoursesUrl;
        // Swapped before open(), because the course list is requested while the activity is being
        // set up.
        ApiEndpoints.allCoursesUrl = TestService.silentUrl();
        try {
            open("9100000105");
            // one 20 s attempt, then the error is told
            Ui.timeoutIsTold(35000);
        } finally {
            ApiEndpoints.allCoursesUrl = url;
        }
    }

    @Test
    public void cameraPhotoIsShownRoundAndSent() throws Exception {
        open("9100000102");
        Bitmap taken = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.BLUE);
        // The camera result carries the bitmap itself in the data extra.
        photo(0, new Intent().putExtra("data", taken));
        // The 120x90 picture is shown cropped to a 90 px square, its shorter side.
        assertRound(shown(), 90);

        ListView list = coursePicker();
        list.performItemClick(null, 0, 0);
        Bitmap stored = register();
        // The service keeps the full 120x90 picture rather than the cropped view.
        assertEquals(120, stored.getWidth());
        assertEquals(90, stored.getHeight());
        assertEquals(Color.BLUE, stored.getPixel(60, 45));
        // Position 0 of the picker is the course with id 1.
        assertEquals("1", PrefsManager.getCourseId(reg));
    }
}
