/*
 * Runs MainActivity under Robolectric, with native graphics, against a test service as a signed-in
 * user. It checks the subjects grid, chapters, lectures and the concept and tricks screens, the
 * rows they store, and their offline and timeout paths. Each test signs in, calls start(), then
 * drives the screens by clicks and waits on the shown fragment's tag. settle() lets real time and
 * the main looper run so replies and image loads land before views are read. rows() counts
 * database rows. Timeout tests swap a static ApiEndpoints URL for a silent one and restore it in
 * finally.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapters.LectureAdapter;
import app.database.DatabaseHelper;
import app.models.LectureItem;
import app.session.ApiEndpoints;
import app.session.PrefsManager;

import ellarel.atoz_mentors.Activities.DemoCustomPlayerControlActivity;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestService;
import testsupport.Ui;

/** Jobs 6-9: subjects, chapters, lectures, concept and tricks, from MainActivity of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CourseContentTest {

    /**
     * start() sets this field, and every view helper reads from it, so start() must run before any
     * of them.
     */
    private MainActivity main;

    /**
     * Makes sure the shared test service is running, then signs in with the given mobile number
     * and returns the user id. Each test passes a different number.
     */
    private String signIn(String mobile) throws Exception {
        TestService.ensureStarted();
        return TestService.signedInUser(RuntimeEnvironment.getApplication(), mobile);
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so on return its first
        // fragment and requests are already under way.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String shown() {
        // This is the tag the fragment in R.id.frame was added under, such as "Subjects" or
        // "Chapters", and await polls it until it matches.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame).getTag();
    }

    private void await(String tag) {
        Ui.waitFor(() -> tag.equals(shown()));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String counts() {
        View v = main.getWindow().getDecorView();
        // The four counters are joined with no separators. "5243" therefore reads as 5 videos, 2
        // tests, 4 concepts and 3 tricks, which holds only while each counter is a single digit.
        return text(v, R.id.video_count) + text(v, R.id.test_count) + text(v, R.id.concept_count) + text(v, R.id.tricks_count);
    }

    /** Lets the clock run so that layout passes and Picasso's batched deliveries happen. */
    private static void settle() throws InterruptedException {
        // Each of the eight rounds sleeps 100 ms of real time so background threads can deliver,
        // then runs 250 ms of main-looper time so whatever they posted executes.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static int rows(String sql) {
        // Returns only the number of rows the SQL yields, so assertions check how many stored rows
        // match a condition.
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    private Bitmap screenshot(String name) throws Exception {
        View root = main.getWindow().getDecorView();
        // The whole window is drawn at its laid-out size in ARGB_8888, so getPixel returns exactly
        // the drawn colours. The PNG goes under target/screenshots for inspection, and the bitmap
        // is returned for the assertions.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return bmp;
    }

    private void assertTile(Bitmap screen, View tile, String name, int colour) {
        View circle = tile.findViewById(R.id.subject_liner);
        int[] at = new int[2];
        circle.getLocationInWindow(at);
        assertEquals(name, text(circle, R.id.subject_name));
        // The sample is taken at the circle's horizontal centre, one eighth of the way down. For a
        // circle at window x=40, y=200, sized 100 by 100, that is pixel (90, 212). Both colours
        // are compared as hex strings so a mismatch prints readably.
        assertEquals(Integer.toHexString(colour), Integer.toHexString(screen.getPixel(at[0] + circle.getWidth() / 2, at[1] + circle.getHeight() / 8)));
    }

    @Test
    public void subjectsShowTilesAndCourseTestsStoreThemOnceAndOpenChaptersProgressAndProfile() throws Exception {
        String userId = signIn("9300000001");
        // Two minutes watched on lecture 1 are recorded before the activity starts, which is what
        // gives Motion its 33 percent progress below.
        TestService.post("add_learn_topic", "user_id", userId, "lecture_id", "1", "watch_video_time", "00:02:00");
        start();
        GridView grid = main.findViewById(R.id.gridview);
        Ui.waitFor(() -> grid.getAdapter() != null);
        // settle() runs so the tiles are laid out and their images drawn before the screenshot.
        settle();
        // every tile is laid out inside the list header, each with its name on its colour
        assertEquals(2, grid.getChildCount());
        Bitmap screen = screenshot("subjects");
        assertTile(screen, grid.getChildAt(0), "Physics", 0xff3f51b5);
        assertTile(screen, grid.getChildAt(1), "Chemistry", 0xffe91e63);
        ListView list = main.findViewById(R.id.sub_list);
        assertEquals(2, list.getCount());
        assertEquals("Class 10 Science - Full Test", text(list.getChildAt(1), R.id.test_name));
        assertEquals(2, rows("SELECT * FROM Subjects WHERE course_id='1'"));
        // The stored course test keeps its 15-minute duration as a number, so the query can match
        // test_duration=15.
        assertEquals(1, rows("SELECT * FROM test WHERE Test_id='101' AND test_duration=15"));

        // Every stored subject is renamed so that the reload after back can be seen overwriting
        // existing rows rather than skipping them.
        new DatabaseHelper(main).getWritableDatabase().execSQL("UPDATE Subjects SET subject_name='old'");
        // Clicking tile 0 opens Chapters and saves that subject's id, 1, through PrefsManager.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        await("Chapters");
        assertEquals("1", PrefsManager.getSubjectId(main));
        ListView chapters = main.findViewById(R.id.chapter_list);
        Ui.waitFor(() -> chapters.getCount() == 3);
        settle();
        // These are the Physics totals in the video, test, concept and tricks order of counts().
        assertEquals("5243", counts());
        assertEquals("Motion", text(chapters.getChildAt(1), R.id.chapter_name));
        // one of Motion's three lectures watched
        assertEquals(33, ((ProgressBar) chapters.getChildAt(1).findViewById(R.id.circularProgressbar)).getProgress());
        // The third chapter has no watched lecture, so its bar stays at 0.
        assertEquals(0, ((ProgressBar) chapters.getChildAt(2).findViewById(R.id.circularProgressbar)).getProgress());
        assertEquals(1, rows("SELECT * FROM Chapter WHERE chapterid='1' AND subject_id='1' AND chapter_name='Motion'"));

        // Back returns to Subjects, which requests the subjects again.
        main.findViewById(R.id.btn_back).performClick();
        await("Subjects");
        GridView again = main.findViewById(R.id.gridview);
        Ui.waitFor(() -> again.getAdapter() != null);
        // the second load updates the stored rows and adds none
        assertEquals(2, rows("SELECT * FROM Subjects"));
        // The name is "Physics" again, so the reload wrote over the "old" set above.
        assertEquals(1, rows("SELECT * FROM Subjects WHERE subject_id='1' AND subject_name='Physics'"));
        assertEquals(1, rows("SELECT * FROM test WHERE Test_id='101'"));

        // The progress button and the profile image each open their own fragment; back from
        // Performance_Tabs returns to Subjects.
        main.findViewById(R.id.per_prog_btn).performClick();
        await("Performance_Tabs");
        main.onBackPressed();
        await("Subjects");
        main.findViewById(R.id.profile_img).performClick();
        await("Edit_Profile");
    }

    @Test
    public void offlineSubjectsShowTheToastAndSendNothing() throws Exception {
        signIn("9300000002");
        // Clearing the active network before start makes the activity find no connection on its
        // first load.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        settle();
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        // No adapter, a hidden bar and no stored rows together show that no reply was handled and
        // nothing was written.
        assertNull(((GridView) main.findViewById(R.id.gridview)).getAdapter());
        assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
        assertEquals(0, rows("SELECT * FROM Subjects"));
    }

    @Test
    public void subjectsRequestThatTimesOutGivesUpWithTheToast() throws Exception {
        signIn("9300000004");
        // The static URL is shared by every later test in the same JVM, so it is swapped for one
        // that never answers and restored in finally.
        String url = ApiEndpoints.subjectsByCourseUrl;
        ApiEndpoints.subjectsByCourseUrl = TestService.silentUrl();
        try {
            start();
            givesUpWithTheToast();
        } finally {
            ApiEndpoints.subjectsByCourseUrl = url;
        }
    }

    @Test
    public void chaptersAndLecturesRequestsThatTimeOutGiveUpAndHideTheBar() throws Exception {
        signIn("9300000005");
        String chapters = ApiEndpoints.chaptersBySubjectUrl, lectures = ApiEndpoints.lecturesByChapterUrl;
        // Both URLs point at the same silent address, so the chapters and the lectures requests
        // each hang until their own timeout.
        ApiEndpoints.chaptersBySubjectUrl = ApiEndpoints.lecturesByChapterUrl = TestService.silentUrl();
        try {
            start();
            GridView grid = main.findViewById(R.id.gridview);
            Ui.waitFor(() -> grid.getAdapter() != null);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            await("Chapters");
            givesUpWithTheToast();
            // Chapter 1 is saved as the current chapter, then fragment 2 is shown directly, so the
            // Lectures screen opens with a chapter to request even though the chapters list never
            // loaded.
            PrefsManager.saveChapter(main, "1", "Motion", ApiEndpoints.baseUrl + "uploads/chapters/motion.png");
            MainActivity.showFragment(2, null);
            await("Lectures");
            givesUpWithTheToast();
        } finally {
            ApiEndpoints.chaptersBySubjectUrl = chapters;
            ApiEndpoints.lecturesByChapterUrl = lectures;
        }
    }

    /** One 10 s attempt, then the error listener hides the shown bar and tells the timeout. */
    private void givesUpWithTheToast() {
        // The bar must be visible first, which shows the request is still pending.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressbar).getVisibility());
        // Earlier toasts are cleared so that the text read below comes from this failure.
        ShadowToast.reset();
        // The 25 s wait covers the single 10 s attempt with margin before the error listener hides
        // the bar.
        Ui.waitFor(25000, () -> main.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("com.android.volley.TimeoutError", ShadowToast.getTextOfLatestToast());
    }

    private ListView lectures() throws Exception {
        await("Lectures");
        ListView list = main.findViewById(R.id.lecture_list);
        // Waits for the four list entries and for the static LectureListFragment.message to be
        // non-empty. Later clicks need both, and the lock dialog's text is checked to start with
        // the service's contact message.
        Ui.waitFor(() -> list.getCount() == 4 && !LectureListFragment.message.isEmpty());
        settle();
        return list;
    }

    private String loaded() {
        // This reads the data last passed to the WebView's loadDataWithBaseURL, through its
        // Robolectric shadow.
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void lecturesPlayFreeLockPaidAndOpenTestsConceptAndTricks() throws Exception {
        signIn("9300000003");
        // The lecture list is fetched straight from the service, so expected descriptions,
        // concepts and tips come from there rather than being copied into the test.
        JSONArray seed = TestService.post("get_lecture_by_chapter", "chapter_id", "1").getJSONArray("lecture_response");
        start();
        GridView grid = main.findViewById(R.id.gridview);
        Ui.waitFor(() -> grid.getAdapter() != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        await("Chapters");
        ListView chapters = main.findViewById(R.id.chapter_list);
        Ui.waitFor(() -> chapters.getCount() == 3);
        settle();
        // The click goes to the name inside row 1, Motion, which opens Lectures for that chapter.
        chapters.getChildAt(1).findViewById(R.id.chapter_name).performClick();
        ListView list = lectures();
        // Motion's counters read as 3 videos, 1 test, 3 concepts and 2 tricks.
        assertEquals("3132", counts());
        // Row 1 shows both concept and tricks, while row 2 shows concept but hides tricks.
        View free = list.getChildAt(1), paid = list.getChildAt(2);
        assertEquals("Distance and displacement", text(free, R.id.lecture_title));
        assertEquals(View.VISIBLE, free.findViewById(R.id.tricks_).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.concept_).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.tricks_).getVisibility());
        assertEquals(1, rows("SELECT * FROM Lecture WHERE lectureid='1' AND chapterid='1' AND lecture_name='Distance and displacement'"));

        // The free lecture starts the player with its video id and description, and saves its
        // lecture id along with practice and test statuses of 1.
        free.findViewById(R.id.watch_video).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(DemoCustomPlayerControlActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("phyMotion01", player.getStringExtra("video_id"));
        assertEquals(seed.getJSONObject(0).getString("lecture_description"), player.getStringExtra("video_desc"));
        assertEquals("1", PrefsManager.getLectureId(main));
        assertEquals(1, PrefsManager.getPracticeStatus(main));
        assertEquals(1, PrefsManager.getTestStatus(main));

        // The paid lecture opens a dialog instead. Its button closes the dialog, and no activity
        // is started.
        paid.findViewById(R.id.watch_video).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        assertTrue(text(lock.getWindow().getDecorView(), R.id.msg_text).startsWith(
                TestService.post("get_contact_message").getJSONObject("response").getString("message")));
        lock.findViewById(R.id.result_button).performClick();
        assertFalse(lock.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A hand-built lecture with access "1" and an empty video location must give the error
        // toast, start nothing and leave the saved lecture id at "1".
        LectureItem broken = new LectureItem();
        broken.setLectureId("99");
        broken.setVideoLocation("");
        broken.setAccessStatus("1");
        broken.setConcept("");
        broken.setTricks("");
        // Calling getView with a null convert view inflates a new row bound to that lecture,
        // outside the shown list, and its watch button is clicked.
        new LectureAdapter(new ArrayList<>(List.of(broken)), main).getView(0, null, list).findViewById(R.id.watch_video).performClick();
        assertEquals("Huh, something is not right, kindly select other lecture for time being...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("1", PrefsManager.getLectureId(main));

        free.findViewById(R.id.concept_).performClick();
        await("Concept");
        // The WebView receives the lecture's "concepts" text wrapped in html and head tags,
        // exactly as spelled out here.
        assertEquals("<html><head>" + seed.getJSONObject(0).getString("concepts") + "</head></html>", loaded());
        main.findViewById(R.id.btn_back).performClick();
        // lectures() waits again because going back rebuilds the list, so the earlier row views
        // are gone.
        lectures().getChildAt(1).findViewById(R.id.tricks_).performClick();
        await("Tricks");
        assertEquals("<html><head>" + seed.getJSONObject(0).getString("tips") + "</head></html>", loaded());
        main.findViewById(R.id.btn_back).performClick();
        lectures();
        // three loads of the chapter, its three lectures stored once
        assertEquals(3, rows("SELECT * FROM Lecture"));

        main.findViewById(R.id.per_prog_btn).performClick();
        await("Performance_Tabs");
        main.onBackPressed();
        lectures();
        // The test button opens the chapter test list, whose first item after any header views
        // must be Motion's chapter test.
        main.findViewById(R.id.test_btn).performClick();
        await("Chapter_test");
        ListView tests = main.findViewById(R.id.chapter_test);
        Ui.waitFor(() -> tests.getAdapter() != null && tests.getCount() > 0);
        settle();
        assertEquals("Motion - Chapter Test", text(tests.getChildAt(tests.getHeaderViewsCount()), R.id.test_name));
    }

    @Test
    public void youtubeIdComesFromTheWatchOrEmbedUrl() {
        // The id comes from the v parameter wherever it sits in the query, or from the path after
        // embed/. Short youtu.be links and non-URLs must give null.
        assertEquals("abc123", LectureListFragment.extractYoutubeId("https://www.youtube.com/watch?feature=share&v=abc123"));
        assertEquals("xyz789", LectureListFragment.extractYoutubeId("https://www.youtube.com/embed/xyz789"));
        assertNull(LectureListFragment.extractYoutubeId("https://youtu.be/xyz789"));
        assertNull(LectureListFragment.extractYoutubeId("not a url"));
    }
}
