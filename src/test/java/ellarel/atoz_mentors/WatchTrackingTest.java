/*
 * Robolectric tests of the lecture player opened from the dashboard's lecture list: its countdown,
 * pause, seek, fullscreen and rotation, the watch time recorded on back, the practice link, and an
 * upload that times out. playFromLectureRow is the shared setup. It signs a user in, builds
 * MainActivity into the dashboard field, taps the second row's play icon and builds the player
 * from the recorded intent. The countdown moves with advance, which moves Robolectric's clock;
 * requests run on their own threads and are awaited with Ui.waitFor. Each test uses its own mobile
 * number, since the service keeps every user's progress for the whole JVM.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHelper;
import app.session.ApiEndpoints;
import app.session.PrefsManager;
import ellarel.atoz_mentors.Activities.DemoCustomPlayerControlActivity;
import ellarel.atoz_mentors.Activities.MainActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testsupport.TestService;
import testsupport.Ui;

/** Job 11: the custom-control player (YouTube Android Player API stand-in), started by a lecture row's play icon, and its watch tracking. */
@RunWith(RobolectricTestRunner.class)
public class WatchTrackingTest {

    /**
     * The MainActivity controller from the latest playFromLectureRow call. Tests open fragments on
     * it or destroy it later, and a second call replaces it without destroying the first.
     */
    private ActivityController<MainActivity> dashboard;

    /**
     * Runs the main looper's tasks due within the next seconds while moving Robolectric's clock,
     * so the player's timer ticks without real waiting.
     */
    private static void advance(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void rotate(ActivityController<DemoCustomPlayerControlActivity> controller, int orientation) {
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        // With a condition that is already true, waitFor idles the main looper once and returns,
        // which flushes posted work; the tests use it this way throughout.
        Ui.waitFor(() -> true);
    }

    /** Signs in, opens chapter 1's lectures as its chapter row does, taps the first lecture's play icon and starts the player it asks for. */
    private ActivityController<DemoCustomPlayerControlActivity> playFromLectureRow(String mobile) throws Exception {
        TestService.ensureStarted();
        Context c = ApplicationProvider.getApplicationContext();
        TestService.signedInUser(c, mobile);
        dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        // The chapter is chosen in preferences because fragment 2 is shown below with no
        // arguments.
        PrefsManager.saveChapter(c, "1", "Motion", null);
        MainActivity.showFragment(2, null);
        // At least two rows must be laid out, since the row tapped is the one at index 1.
        Ui.waitFor(() -> dashboard.get().findViewById(R.id.lecture_list) != null
                && ((ListView) dashboard.get().findViewById(R.id.lecture_list)).getChildCount() > 1);
        ((ListView) dashboard.get().findViewById(R.id.lecture_list)).getChildAt(1).findViewById(R.id.watch_video).performClick();
        // Robolectric records started intents instead of launching them, so the player is built by
        // hand from this one, extras included.
        Intent player = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(DemoCustomPlayerControlActivity.class.getName(), player.getComponent().getClassName());
        ActivityController<DemoCustomPlayerControlActivity> controller = Robolectric.buildActivity(DemoCustomPlayerControlActivity.class, player).setup();
        Ui.waitFor(() -> true);
        return controller;
    }

    @Test
    public void playIconPlaysAndBackSavesTheTimeWatchedForChapterAndProgress() throws Exception {
        Context c = ApplicationProvider.getApplicationContext();
        DemoCustomPlayerControlActivity a = playFromLectureRow("9400000021").get();
        assertEquals("How far versus how far from the start.", text(a, R.id.video_desc));
        assertEquals(View.VISIBLE, a.findViewById(R.id.practice_text).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.test_text).getVisibility());
        // Read after the player started, so these are the ids it plays for; the database checks
        // below key on lectureId.
        String userId = PrefsManager.getUserId(c);
        String lectureId = PrefsManager.getLectureId(c);
        assertEquals(0, chapterPercentage(userId));
        // played from 3 s for 90 s: 1 min 33 s watched, 8 min 27 s left
        advance(90);
        // Back finishes the player and uploads the watch time off the main thread, so the
        // percentage is polled until it moves.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Ui.waitFor(() -> chapterPercentage(userId) > 0);
        // One of the chapter's three lectures is learned, with the time watched.
        assertEquals(33, chapterPercentage(userId));
        JSONObject progress = TestService.post("progress", "user_id", userId, "type", "1", "type_id", "1")
                .getJSONObject("progress_response");
        assertEquals(1, progress.getInt("learn_topic_count"));
        MainActivity.showFragment(7, null);
        // Fragment 7 shows the time learned, and the 93 s watched appear as "1 Min".
        Ui.waitFor(() -> dashboard.get().findViewById(R.id.learn_time) != null && text(dashboard.get(), R.id.learn_time).equals("1 Min"));
        DatabaseHelper db = new DatabaseHelper(c);
        // After the first watch the local database holds one learn row for the lecture, with a
        // watch-video time of "0".
        assertEquals(1, db.countTopicLearn(lectureId));
        assertEquals("0", db.getWatchVideoTime(lectureId));

        a = playFromLectureRow("9400000021").get();
        a.onBackPressed();
        // These checks follow the second back press without waiting, so the local rows are written
        // during it. No duplicate row is added, and the stored time goes from "0" to "1".
        assertEquals(1, db.countTopicLearn(lectureId));
        assertEquals("1", db.getWatchVideoTime(lectureId));
    }

    @Test
    public void playPauseSeekCountdownAndFullscreenByButtonAndRotation() throws Exception {
        ActivityController<DemoCustomPlayerControlActivity> controller = playFromLectureRow("9400000020");
        DemoCustomPlayerControlActivity a = controller.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_control).getVisibility());
        // The video (ten minutes on the stand-in) plays from 3 s; the remaining time counts down.
        assertEquals("--:09:57", text(a, R.id.play_time));
        advance(5);
        assertEquals("--:09:52", text(a, R.id.play_time));

        a.findViewById(R.id.pause_video).performClick();
        advance(5);
        assertEquals("--:09:52", text(a, R.id.play_time));
        // The seek bar is a percentage of the video, kept 2 s short of its end.
        SeekBar seekBar = a.findViewById(R.id.video_seekbar);
        // 50 percent of 600 s seeks to 300 s, leaving 5:00 while paused; playing for 60 s more
        // leaves 240 s, or 4:00.
        seekBar.setProgress(50);
        advance(1);
        assertEquals("--:05:00", text(a, R.id.play_time));
        a.findViewById(R.id.play_video).performClick();
        advance(60);
        assertEquals("--:04:00", text(a, R.id.play_time));
        // Within the last second the player rewinds, pauses and resets the seek bar.
        seekBar.setProgress(100);
        advance(5);
        assertEquals("--:10:00", text(a, R.id.play_time));
        advance(5);
        assertEquals("--:10:00", text(a, R.id.play_time));
        assertEquals(0, seekBar.getProgress());

        a.findViewById(R.id.fullscreen_button).performClick();
        Ui.waitFor(() -> true);
        // The fullscreen button alternates the requested orientation: landscape on the first
        // press, portrait on the second.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.fullscreen_button).performClick();
        Ui.waitFor(() -> true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());

        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void practiceLinkClearsTheDashboardBelowSoBackOnPracticeLeavesCleanly() throws Exception {
        DemoCustomPlayerControlActivity a = playFromLectureRow("9400000022").get();
        a.findViewById(R.id.practice_text).performClick();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("practice", next.getStringExtra("practice"));
        // Masking tests the CLEAR_TOP bit whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // What the flag asks of the system: the dashboard below goes, a new one shows Practice.
        ActivityController<MainActivity> practice = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The old dashboard is destroyed after the new one exists, as CLEAR_TOP would do. Its
        // teardown must leave MainActivity.fragmentManager on the new activity's manager.
        dashboard.pause().stop().destroy();
        Ui.waitFor(() -> practice.get().getSupportFragmentManager().findFragmentByTag("Practice") != null
                && practice.get().getSupportFragmentManager().findFragmentByTag("Practice").isVisible());
        assertSame(practice.get().getSupportFragmentManager(), MainActivity.fragmentManager);
        practice.get().onBackPressed();
        assertTrue(practice.get().isFinishing());
    }

    @Test
    public void leavingThePlayerStopsItsClock() throws Exception {
        ActivityController<DemoCustomPlayerControlActivity> controller = playFromLectureRow("9400000023");
        advance(5);
        String shown = text(controller.get(), R.id.play_time);
        // Teardown must remove the player's timer callbacks, or the next 5 s would still change
        // the destroyed activity's display.
        controller.pause().stop().destroy();
        advance(5);
        assertEquals(shown, text(controller.get(), R.id.play_time));
    }

    @Test
    public void watchTimeUploadThatTimesOutIsNotSentAgain() throws Exception {
        DemoCustomPlayerControlActivity a = playFromLectureRow("9400000024").get();
        // A mutable static shared by every test in the JVM, so the original is put back in the
        // finally block.
        String url = ApiEndpoints.addLearnTopicUrl;
        ApiEndpoints.addLearnTopicUrl = TestService.silentUrl();
        int before = TestService.silentConnections();
        try {
            a.onBackPressed();
            Ui.waitFor(() -> TestService.silentConnections() == before + 1);
            // the attempt times out after 10 s and the upload gives up: no second connection
            Thread.sleep(13000);
            // The sleep is in real time because the timeout runs on the request thread, not on
            // Robolectric's clock. 13 s covers the 10 s timeout, and a retry would have raised the
            // count to before + 2.
            assertEquals(before + 1, TestService.silentConnections());
        } finally {
            ApiEndpoints.addLearnTopicUrl = url;
        }
    }

    /**
     * Any failure becomes an AssertionError, which is unchecked, so this can run inside waitFor's
     * BooleanSupplier, which cannot throw checked exceptions.
     */
    private static int chapterPercentage(String userId) {
        try {
            return TestService.post("get_chapter_by_subject", "subject_id", "1", "user_id", userId)
                    .getJSONArray("chapter_response").getJSONObject(0).getInt("chapter_percentage");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
