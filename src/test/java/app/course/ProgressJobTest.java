/*
 * Checks the progress screen against figures from the local service, both as text and as pixels
 * drawn by its two pie charts. Native graphics mode and a fixed screen qualifier make the charts
 * lay out and draw at a known size, so slice can sample real pixels. figures joins the title, its
 * colour and five counters into one string; waitFor polls that string's prefix and then idles past
 * the chart animation. The first test posts watch time and a test submission to the service
 * between readings. The second serves a fixed JSON reply from an in-process HttpServer.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.session.ApiEndpoints;
import com.sun.net.httpserver.HttpServer;

import app.database.DatabaseHelper;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import testsupport.TestService;
import testsupport.Ui;

/** Job 19: progress of course 1 (9 lectures, 5 tests; Physics: 5 lectures, 2 tests) for a new user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgressJobTest {

    /**
     * Colour of a chart's unfilled part; with zero progress, the assertions expect it at every
     * angle.
     */
    private static final int GREY = 0xFFE4DCDC;

    /** Title and its colour, then learned / total topics, attempted / total tests, watch time. */
    private static String figures(MainActivity a) {
        // The title is read from a static field of ProgressFragment, not looked up in the
        // activity's views.
        TextView title = ProgressFragment.subNameText;
        // The colour is printed as hex without a prefix, so 0xFF009688 appears as "ff009688".
        StringBuilder s = new StringBuilder(title.getText() + " " + Integer.toHexString(title.getCurrentTextColor()));
        for (int id : new int[]{R.id.learn_topic, R.id.total_topic, R.id.attempted_test, R.id.total_test, R.id.learn_time}) {
            s.append(" ").append(((TextView) a.findViewById(id)).getText());
        }
        return s.toString();
    }

    /** The colour drawn by a pie chart at an angle (clockwise from the top), near its rim. */
    private static int slice(MainActivity a, int chart, double degrees) {
        View v = a.findViewById(chart);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // r is 85% of half the shorter side, which keeps the sample just inside the rim. x uses
        // sin and y subtracts cos, so 0 degrees is the top and angles run clockwise. On a 200 by
        // 200 view, 90 degrees samples (185, 100).
        double r = 0.85 * Math.min(v.getWidth(), v.getHeight()) / 2, t = Math.toRadians(degrees);
        return b.getPixel((int) (v.getWidth() / 2 + r * Math.sin(t)), (int) (v.getHeight() / 2 - r * Math.cos(t)));
    }

    private static void waitFor(MainActivity a, String prefix) {
        // Waits for the title first, then idles 1.5 s so the charts reach their final angle before
        // pixels are read.
        Ui.waitFor(() -> figures(a).startsWith(prefix));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS); // the charts' 1.4 s animation
    }

    @Test
    public void progressShowsTheServiceFiguresOverallAndPerSubjectAndFollowsWatchingAndTests() throws Exception {
        TestService.ensureStarted();
        Context ctx = ApplicationProvider.getApplicationContext();
        String userId = TestService.signedInUser(ctx, "9600000021");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup().get();
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Waits for both subjects of course 1 to be stored, which the subject strip needs.
        Ui.waitFor(() -> db.getSubjectsByCourse("1", ctx).size() == 2);
        a.findViewById(R.id.per_prog_btn).performClick();
        ShadowLooper.idleMainLooper();

        waitFor(a, "OverAll");
        // A new user starts with 0 of 9 topics, 0 of 5 tests and 0 minutes.
        assertEquals("OverAll ff009688 0 9 0 5 0 Min", figures(a));
        assertEquals(GREY, slice(a, R.id.piechart_topic, 90));
        assertEquals(GREY, slice(a, R.id.piechart_test, 270));
        RecyclerView strip = a.findViewById(R.id.horizontal_recycler_view);
        String[] names = {"ALL", "Physics", "Chemistry"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) strip.getChildAt(i).findViewById(R.id.sub_name)).getText().toString());
        }

        // a lecture watched for 3 min 10 s (as the player posts it) and a chapter test submitted (as the result screen does)
        TestService.post("add_learn_topic", "user_id", userId, "lecture_id", "1", "watch_video_time", "--:03:10");
        TestService.post("submit_test", "test_id", "11", "user_id", userId, "total_attempt_question", "4",
                "total_correct_answer", "2", "total_question", "4", "total_unanswered_question", "0",
                "user_question_answer_list", "[]");

        // Child 1 of the strip is Physics, as the name check above established.
        strip.getChildAt(1).performClick();
        waitFor(a, "Physics");
        assertEquals("Physics ff3f51b5 1 5 1 2 3 Min", figures(a));
        // The selected subject's name takes the subject colour; the others are black.
        assertEquals(0xFF3F51B5, ((TextView) strip.getChildAt(1).findViewById(R.id.sub_name)).getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) strip.getChildAt(2).findViewById(R.id.sub_name)).getCurrentTextColor());
        // topics 20 %: the coloured slice runs from 0 to 72 degrees; tests 50 %: from 0 to 180
        assertEquals(0xFF3F51B5, slice(a, R.id.piechart_topic, 36));
        assertEquals(GREY, slice(a, R.id.piechart_topic, 100));
        assertEquals(0xFF3F51B5, slice(a, R.id.piechart_test, 150));
        assertEquals(GREY, slice(a, R.id.piechart_test, 210));

        strip.getChildAt(0).performClick();
        waitFor(a, "OverAll");
        assertEquals("OverAll ff009688 1 9 1 5 3 Min", figures(a));
        // topics 1 of 9: 11 %, about 40 degrees; tests 1 of 5: 20 %, 72 degrees
        assertEquals(0xFF009688, slice(a, R.id.piechart_topic, 30));
        assertEquals(GREY, slice(a, R.id.piechart_topic, 50));
        assertEquals(0xFF009688, slice(a, R.id.piechart_test, 60));
        assertEquals(GREY, slice(a, R.id.piechart_test, 85));
    }

    @Test
    public void progressWithoutAColourCodeShowsTheFiguresAndKeepsRunning() throws Exception {
        TestService.ensureStarted();
        Context ctx = ApplicationProvider.getApplicationContext();
        TestService.signedInUser(ctx, "9600000022");
        // a progress service whose answer has every figure but no color_code
        byte[] answer = ("{\"status\":\"true\",\"progress_response\":{\"learn_topic_count\":1,\"total_topic_count\":9,"
                + "\"topic_percentage\":11,\"attempted_test_count\":0,\"total_test_count\":5,\"test_percentage\":0,"
                + "\"watch_video_minutes\":3}}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The declared length equals the body size, so the client reads exactly this reply.
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        String url = ApiEndpoints.progressUrl;
        // progressUrl is static; the finally block restores it and stops the server so later tests
        // are unaffected.
        ApiEndpoints.progressUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/progress.php";
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup().get();
            // showFragment(7) opens the progress screen directly; the wait on figures below
            // depends on that.
            MainActivity.showFragment(7, null);
            ShadowLooper.idleMainLooper();
            // With no color_code in the reply, the counters must still appear and the title must
            // read "OverAll".
            Ui.waitFor(() -> figures(a).endsWith(" 1 9 0 5 3 Min"));
            assertTrue(figures(a), figures(a).startsWith("OverAll "));
        } finally {
            ApiEndpoints.progressUrl = url;
            server.stop(0);
        }
    }
}
