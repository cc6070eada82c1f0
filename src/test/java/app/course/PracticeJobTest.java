/*
 * Drives a lecture's practice screen end to end under Robolectric against the local test service.
 * startPractice signs in, stores the chapter and lecture in preferences, resets the static
 * practice counters and launches MainActivity with the "practice" extra. showsQuestion then waits
 * until the question list has its five rows. The helpers choose, next, frames and tag tap the
 * shown fragment and read back what it drew, so each test is a run of taps with looper idling
 * between them. AppFlags and PracticeFragment hold static state that outlives a single test in the
 * same JVM, so every start resets it.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHelper;
import app.models.AnswerOption;
import app.models.PracticeQuestion;
import app.session.AppFlags;
import app.session.PrefsManager;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestService;
import testsupport.Ui;

/** Job 18: practice of seed lecture 1 (question 1: option 3 correct; question 2: option 5, the first, correct). */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobTest {

    /**
     * Application context shared by the preferences, database and intent calls.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();
    /**
     * Kept as a field so a test can recreate the activity, as the rotation test does.
     */
    private ActivityController<MainActivity> controller;

    /** Signs in, saves chapter 1 and lecture 1 as ChapterAdapter and LectureAdapter do, opens the practice link. */
    private MainActivity openPractice(String mobile) throws Exception {
        return showsQuestion(startPractice(mobile, "1"));
    }

    /**
     * The lecture id is a parameter so one test can open a lecture that has no practice questions;
     * openPractice always passes "1".
     */
    private MainActivity startPractice(String mobile, String lecture) throws Exception {
        // ensureStarted returns the host the service listens on, which goes into the chapter image
        // URL.
        String host = TestService.ensureStarted();
        TestService.signedInUser(ctx, mobile);
        PrefsManager.saveChapter(ctx, "1", "Motion", "https://" + host + "/uploads/chapters/motion.png");
        PrefsManager.saveLectureId(ctx, lecture);
        // as the player's practice link does before it starts MainActivity
        AppFlags.questionIndex = 0;
        AppFlags.questionNumber = 1;
        PracticeFragment.selectedAnswer = 0;
        PracticeFragment.state = 0;
        // setup() runs create, start and resume, so the fragment has already sent its question
        // request when this returns.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(ctx, MainActivity.class).putExtra("practice", "practice")).setup();
        return controller.get();
    }

    /**
     * Polls until the list is visible with five children. choose treats child 0 as something other
     * than an option, so the four options are children 1 to 4.
     */
    private static MainActivity showsQuestion(MainActivity a) {
        Ui.waitFor(() -> {
            ListView list = a.findViewById(R.id.p_quelist);
            return list != null && list.getVisibility() == ListView.VISIBLE && list.getChildCount() == 5;
        });
        return a;
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL from the shadow, because Robolectric does
     * not render WebView content.
     */
    private static String html(MainActivity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * option is zero-based and child 0 is skipped, so choose(a, 1) clicks the second option row.
     * Idling afterwards lets the click's posted work finish before the caller asserts.
     */
    private static void choose(MainActivity a, int option) {
        ((ListView) a.findViewById(R.id.p_quelist)).getChildAt(1 + option).findViewById(R.id.cbBox).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles 300 ms after the tap so that delayed work posted by the next button runs before the
     * caller asserts.
     */
    private static void next(MainActivity a) {
        a.findViewById(R.id.next_fab).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Background colour of each option row of the solution: correct, incorrect or plain. */
    private static String frames(MainActivity a) {
        ListView list = a.findViewById(R.id.sol_list);
        assertEquals(ListView.VISIBLE, list.getVisibility());
        StringBuilder s = new StringBuilder();
        // Rows 1 to 4 are the options. Each colour maps to a letter, and any other colour maps to
        // "?" so an unexpected colour shows up in the failure message. For example, choosing
        // option index 1 when index 2 is correct gives "-RG-".
        for (int i = 1; i <= 4; i++) {
            int c = ((GradientDrawable) list.getChildAt(i).findViewById(R.id.ans_liner).getBackground()).getColor().getDefaultColor();
            s.append(c == 0xFFC8E6C9 ? "G" : c == 0xFFFFCDD2 ? "R" : c == 0xFFFFFFFF ? "-" : "?");
        }
        return s.toString();
    }

    /**
     * The tag of the fragment in R.id.frame tells which screen is showing.
     */
    private static String tag(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame).getTag();
    }

    @Test
    public void practiceSyncsQuestionsMarksSolutionsAndEndsWithNoMoreQuestions() throws Exception {
        // what an earlier fetch left: a question the service has since removed, an option it dropped
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Question 999 and option 9999 are absent from the service reply. The assertions below
        // show that the sync deletes them and overwrites option 1's stale text with "400 m".
        db.insertPracticeTest("1", "999", "Removed question", "", 0);
        db.insertPracticeAnswer("9999", "1", "Dropped option", "0");
        db.insertPracticeAnswer("1", "1", "Old text", "0");

        MainActivity a = openPractice("9600000001");
        ArrayList<String> ids = new ArrayList<>();
        for (PracticeQuestion q : db.getPracticeTestIdsByLecture("1")) ids.add(q.getId());
        assertEquals("[1, 2]", ids.toString());
        ArrayList<String> options = new ArrayList<>();
        for (AnswerOption o : db.getPracticeAnswersForQuestion("1")) options.add(o.getId() + "=" + o.getAnswer());
        assertEquals("[1=400 m, 2=200 m, 3=0 m, 4=800 m]", options.toString());

        assertEquals("(1)", ((TextView) a.findViewById(R.id.s_no)).getText().toString());
        assertTrue(html(a, R.id.T_que).contains("A runner completes one lap"));
        // Pressing next with no selection must only show the toast; the question list stays
        // visible.
        next(a);
        assertEquals("Please Select one option", ShadowToast.getTextOfLatestToast());
        assertEquals(ListView.VISIBLE, a.findViewById(R.id.p_quelist).getVisibility());

        choose(a, 1); // 200 m: wrong
        next(a);
        // The chosen option 2 is marked red and the correct option 3 green; the other rows stay
        // plain.
        assertEquals("-RG-", frames(a));
        assertTrue(html(a, R.id.sol_que).contains("Start and end are the same point."));

        next(a);
        showsQuestion(a);
        assertEquals("(2)", ((TextView) a.findViewById(R.id.s_no)).getText().toString());
        assertTrue(html(a, R.id.T_que).contains("Distance is a"));
        // The count is taken before the tap because this toast's text equals the earlier one, so
        // only a rise in the count proves a new toast appeared.
        int toasts = ShadowToast.shownToastCount();
        next(a);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        choose(a, 0); // Scalar: right
        next(a);
        assertEquals("G---", frames(a));

        // Next after the last solution brings up the end dialog. OK goes to Subjects and resets
        // the counters to their starting values, 0 and 1.
        next(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("No More Questions!", ((TextView) d.findViewById(R.id.msg_text)).getText().toString());
        d.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Subjects", tag(a));
        assertEquals(0, AppFlags.questionIndex);
        assertEquals(1, AppFlags.questionNumber);
    }

    @Test
    public void rotationKeepsTheQuestionAndEndPracticeReturnsToLectures() throws Exception {
        MainActivity a = openPractice("9600000002");
        // Option index 2 is the correct one. The first next shows its solution and the second
        // moves on to question 2.
        choose(a, 2);
        next(a);
        next(a);
        showsQuestion(a);

        // recreate destroys and rebuilds the activity; the checks that follow require question 2
        // to still be showing afterwards.
        controller.recreate();
        a = showsQuestion(controller.get());
        assertEquals("(2)", ((TextView) a.findViewById(R.id.s_no)).getText().toString());
        assertTrue(html(a, R.id.T_que).contains("Distance is a"));

        a.findViewById(R.id.end_test).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("End Practice Session?", ((TextView) d.findViewById(R.id.msg_text)).getText().toString());
        // "No" keeps the practice open with questionIndex still at 1. "Yes" below goes to Lectures
        // and resets both counters.
        d.findViewById(R.id.no).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Practice", tag(a));
        assertEquals(1, AppFlags.questionIndex);

        a.findViewById(R.id.end_test).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Lectures", tag(a));
        assertEquals(0, AppFlags.questionIndex);
        assertEquals(1, AppFlags.questionNumber);
    }

    @Test
    public void tappingAnOptionSavesTheChosenAnswerOnce() throws Exception {
        MainActivity a = openPractice("9600000003");
        ArrayList<String> saved = new ArrayList<>();
        // The static db is swapped only after the screen has loaded, so the sync's own writes are
        // not recorded. Each call is logged and then passed on, and a single entry proves one tap
        // saves once.
        PracticeFragment.db = new DatabaseHelper(ctx) {
            @Override
            public void updatePracticeTestAnswer(int answer, int question, int position) {
                saved.add(answer + " at " + position);
                super.updatePracticeTestAnswer(answer, question, position);
            }
        };
        choose(a, 2); // 0 m, option id 3
        // "3 at 2" means option id 3 was saved at zero-based row 2.
        assertEquals("[3 at 2]", saved.toString());
    }

    @Test
    public void lectureWithoutPracticeQuestionsShowsNoMoreQuestions() throws Exception {
        // Lecture "4" has no practice questions: the end dialog appears at once while the Practice
        // fragment stays in the frame.
        MainActivity a = startPractice("9600000004", "4"); // a free lecture with no practice questions
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No More Questions!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_text)).getText().toString());
        assertEquals("Practice", tag(a));
    }

    @Test
    public void questionsRequestThatTimesOutGivesUpWithTheToast() throws Exception {
        TestService.ensureStarted();
        // The endpoint is a static field, so it is restored in finally to keep later tests on the
        // real URL.
        String url = app.session.ApiEndpoints.practiceQuestionsUrl;
        app.session.ApiEndpoints.practiceQuestionsUrl = TestService.silentUrl();
        try {
            startPractice("9600000005", "1");
            // one 10 s attempt, then the error is told
            Ui.timeoutIsTold(25000);
        } finally {
            app.session.ApiEndpoints.practiceQuestionsUrl = url;
        }
    }
}
