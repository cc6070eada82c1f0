package ellarel.atoz_mentors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHelper;
import app.session.PrefsManager;
import ellarel.atoz_mentors.Activities.DemoCustomPlayerControlActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import testsupport.TestService;
import testsupport.Ui;

/** Job 11: the custom-control player (YouTube Android Player API stand-in) and its watch tracking. */
@RunWith(RobolectricTestRunner.class)
public class WatchTrackingTest {

    private static void advance(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static String time(DemoCustomPlayerControlActivity a) {
        return ((TextView) a.findViewById(R.id.play_time)).getText().toString();
    }

    private static void rotate(ActivityController<DemoCustomPlayerControlActivity> controller, int orientation) {
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        Ui.waitFor(() -> true);
    }

    @Test
    public void playPauseSeekCountdownAndFullscreenOnRotation() throws Exception {
        ActivityController<DemoCustomPlayerControlActivity> controller =
                LectureVideoTest.play(DemoCustomPlayerControlActivity.class, "9400000020", "1", 0);
        DemoCustomPlayerControlActivity a = controller.get();
        assertEquals("How far versus how far from the start.", ((TextView) a.findViewById(R.id.video_desc)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_control).getVisibility());
        // The video (ten minutes on the stand-in) plays from 3 s; the remaining time counts down.
        assertEquals("--:09:57", time(a));
        advance(5);
        assertEquals("--:09:52", time(a));

        a.findViewById(R.id.pause_video).performClick();
        advance(5);
        assertEquals("--:09:52", time(a));
        // The seek bar is a percentage of the video, kept 2 s short of its end.
        SeekBar seekBar = a.findViewById(R.id.video_seekbar);
        seekBar.setProgress(50);
        advance(1);
        assertEquals("--:05:00", time(a));
        a.findViewById(R.id.play_video).performClick();
        advance(60);
        assertEquals("--:04:00", time(a));
        // Within the last second the player rewinds, pauses and resets the seek bar.
        seekBar.setProgress(100);
        advance(5);
        assertEquals("--:10:00", time(a));
        advance(5);
        assertEquals("--:10:00", time(a));
        assertEquals(0, seekBar.getProgress());

        rotate(controller, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        rotate(controller, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void backSavesWatchTimeAndCountsTheLectureOnEachVisit() throws Exception {
        Context c = ApplicationProvider.getApplicationContext();
        DemoCustomPlayerControlActivity a = LectureVideoTest.play(DemoCustomPlayerControlActivity.class, "9400000021", "1", 0).get();
        String userId = PrefsManager.getUserId(c);
        String lectureId = PrefsManager.getLectureId(c);
        assertEquals(0, chapterPercentage(userId));
        advance(30);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Ui.waitFor(() -> chapterPercentage(userId) > 0);
        // One of the chapter's three lectures is learned, with the time the player showed.
        assertEquals(33, chapterPercentage(userId));
        JSONObject progress = TestService.post("progress", "user_id", userId, "type", "1", "type_id", "1")
                .getJSONObject("progress_response");
        assertEquals(1, progress.getInt("learn_topic_count"));
        assertTrue(progress.getInt("watch_video_minutes") > 0);
        DatabaseHelper db = new DatabaseHelper(c);
        assertEquals(1, db.countTopicLearn(lectureId));
        assertEquals("0", db.getWatchVideoTime(lectureId));

        a = LectureVideoTest.play(DemoCustomPlayerControlActivity.class, "9400000021", "1", 0).get();
        a.onBackPressed();
        assertEquals(1, db.countTopicLearn(lectureId));
        assertEquals("1", db.getWatchVideoTime(lectureId));
    }

    private static int chapterPercentage(String userId) {
        try {
            return TestService.post("get_chapter_by_subject", "subject_id", "1", "user_id", userId)
                    .getJSONArray("chapter_response").getJSONObject(0).getInt("chapter_percentage");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
