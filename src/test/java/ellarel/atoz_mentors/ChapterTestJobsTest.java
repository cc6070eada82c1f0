/*
 * Exercises the chapter-test flow against the local service: the test list, the instructions
 * screen that downloads questions, taking a test with its countdown, then the result, answer sheet
 * and solution screens, plus their failure paths. Shared state is the activity a and the signed-in
 * userId, set by signIn or by hand in tests that need the controller. The helpers build on each
 * other: startTest calls takeTest, which calls openChapterTests. Time moves by idling
 * Robolectric's paused main looper, which drives the countdown and posted UI work, while network
 * replies arrive on real threads and are awaited with Ui.waitFor. Outcomes are checked on screen,
 * in the SQLite tables through sql, and in CourseService's record of the last submission.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.DatabaseHelper;
import app.session.ApiEndpoints;
import com.google.android.material.tabs.TabLayout;
import ellarel.atoz_mentors.Activities.MainActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestService;
import testsupport.Ui;
import webservice.CourseService;

/** Jobs 12-17: chapter tests, instructions, taking a test, result, answer sheet, solution (chapter 1, test 11). */
@RunWith(RobolectricTestRunner.class)
public class ChapterTestJobsTest {

    /**
     * The activity under test; every helper reads views from it, and tests that rebuild the
     * activity reassign it.
     */
    MainActivity a;
    /**
     * The id returned at sign-in, used to look up what was submitted for that user.
     */
    String userId;

    void signIn(String mobile) throws Exception {
        TestService.ensureStarted();
        userId = TestService.signedInUser(RuntimeEnvironment.getApplication(), mobile);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(0) runs tasks already due on the main looper without moving its clock.
        idle(0);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever falls due, so idle(5000)
        // lets five seconds of countdown pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Columns are joined by commas and every row ends with ';', so two rows of two columns read
     * "1,1;2,2;". A null column reads "null" because StringBuilder appends it that way. The cursor
     * is closed by try-with-resources.
     */
    String sql(String query) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = new DatabaseHelper(a).getReadableDatabase().rawQuery(query, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(c.getString(i));
                out.append(';');
            }
        }
        return out.toString();
    }

    /** LectureListFragment's test button: showFragment(10) with the chapter id. */
    ListView openChapterTests() {
        Bundle b = new Bundle();
        b.putString("chapter_id", "1");
        MainActivity.showFragment(10, b);
        // The list is filled only after the network reply, so this waits until it exists and has
        // rows.
        Ui.waitFor(() -> a.findViewById(R.id.chapter_test) != null && ((ListView) a.findViewById(R.id.chapter_test)).getChildCount() > 0);
        return a.findViewById(R.id.chapter_test);
    }

    void takeTest() {
        openChapterTests().getChildAt(0).findViewById(R.id.take_btn).performClick();
        // Waits until the question count on the instructions screen is filled in.
        Ui.waitFor(() -> a.findViewById(R.id.no_questions) != null && text(R.id.no_questions).length() > 0);
    }

    void startTest() {
        takeTest();
        a.findViewById(R.id.fab).performClick();
        idle(0);
    }

    /** Option rows follow the question header, so option n (1-based) is child n. */
    CheckBox option(int n) {
        return ((ListView) a.findViewById(R.id.ans_list)).getChildAt(n).findViewById(R.id.cbBox);
    }

    void next() {
        a.findViewById(R.id.btn_next).performClick();
        idle(300);
    }

    Dialog endTest() {
        a.findViewById(R.id.endtest).performClick();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    String tabTitles() {
        TabLayout tabs = a.findViewById(R.id.detail_tabs);
        StringBuilder titles = new StringBuilder();
        // Runs of whitespace collapse to single spaces so multi-line titles compare as one line;
        // each title ends with '|'.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText().toString().replaceAll("\\s+", " ")).append('|');
        return titles.toString();
    }

    String shownFragment() {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame).getTag();
    }

    @Test
    public void chapterTestsOpenInstructionsThatStoreTheQuestionsAndStartAtQuestionOne() throws Exception {
        signIn("9500000011");
        // a question an earlier download stored that the service no longer has
        new DatabaseHelper(a).insertTestQuestion("999", "11", "1", "1", "1", "0", "3", 1, "old", "old", 1);
        ListView tests = openChapterTests();
        assertEquals(1, tests.getAdapter().getCount());
        assertEquals("Motion - Chapter Test", text(tests.getChildAt(0), R.id.test_name));

        takeTest();
        assertEquals("Motion - Chapter Test", text(R.id.sub_name));
        assertEquals("00:10:00", text(R.id.time));
        assertEquals("4", text(R.id.no_questions));
        assertEquals("<p>4 questions. Each correct answer gives one mark.</p>",
                shadowOf((WebView) a.findViewById(R.id.instruction_webview)).getLastLoadData().data);
        // Local numbers follow the order of the service's questions.
        assertEquals("1,1;2,2;3,3;4,4;", sql("select que_id, local_que_No from test_question order by local_quesid"));
        // Option ids run on across questions, so question 2 owns 5 to 8.
        assertEquals("5,6,7,8;", sql("select group_concat(ans_id) from test_answers where question_id = '2'"));

        a.findViewById(R.id.fab).performClick();
        idle(0);
        assertEquals("Test_Papers", shownFragment());
        assertEquals("1.", text(R.id.s_no));
        // The adapter counts the header row as well as the four options, hence the minus 1.
        assertEquals(4, ((ListView) a.findViewById(R.id.ans_list)).getAdapter().getCount() - 1);
        for (int n = 1; n <= 4; n++) assertFalse(option(n).isChecked());
        // The strip holds one number per question.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.horizontal_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w110dp-h640dp") // a strip narrower than its four numbers
    public void takingATestStoresAnswersMovesJumpsCountsDownAndAborts() throws Exception {
        signIn("9500000012");
        startTest();
        a.findViewById(R.id.btn_privious).performClick();
        // Previous on question 1 shows this toast and stays where it is.
        assertEquals("No More Questions!Click to end Test", ShadowToast.getTextOfLatestToast());

        idle(5000);
        String shown = text(R.id.test_time);
        // Starting from 00:10:00, five seconds later the clock reads 00:09:5x.
        assertTrue(shown, shown.startsWith("00:09:5"));
        option(2).performClick();
        assertTrue(option(2).isChecked());
        next();
        assertEquals("2.", text(R.id.s_no));
        assertFalse(option(2).isChecked());
        RecyclerView strip = a.findViewById(R.id.horizontal_recycler_view);
        TextView number1 = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.queno_ani);
        // Question 1's strip number turns this colour once it is answered.
        assertEquals(Color.parseColor("#0eb200"), number1.getCurrentTextColor());
        // the time spent on question 1 is what the countdown lost, as minutes:seconds
        assertEquals("2,2,#0eb200,0:" + (60 - Integer.parseInt(shown.substring(6))) + ";",
                sql("select user_ans, correct_ans_id, colour, time_taken_ques from test_question where que_id = '1'"));

        next();
        next();
        assertEquals("4.", text(R.id.s_no));
        // The strip is too narrow for all four numbers, so it has scrolled forward to keep
        // question 4 visible.
        assertTrue(((LinearLayoutManager) strip.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // Cleared so that the toast asserted next must be a new one.
        ShadowToast.reset();
        next();
        assertEquals("4.", text(R.id.s_no));
        assertEquals("No More Questions!Click to end Test", ShadowToast.getTextOfLatestToast());

        // RecyclerView only has a view holder for a laid-out position, so the strip is scrolled
        // back and idled before position 0 is looked up.
        strip.scrollToPosition(0);
        idle(0);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(1000);
        assertEquals("1.", text(R.id.s_no));
        // Jumping back to question 1 restores its chosen option.
        assertTrue(option(2).isChecked());

        // the toolbar's Back asks first; Cancel stays in the test
        MainActivity.backButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        idle(0);
        assertEquals("Test_Papers", shownFragment());
        // the device's Back asks too; Abort leaves for the subjects and stops the clock
        a.onBackPressed();
        Dialog abort = ShadowDialog.getLatestDialog();
        assertTrue(abort.isShowing());
        // The clock view is kept before leaving, so it can still be read after the fragment is
        // gone; the same text 3 s later shows the countdown stopped.
        TextView clock = a.findViewById(R.id.test_time);
        abort.findViewById(R.id.abort_button).performClick();
        idle(0);
        assertEquals("Subjects", shownFragment());
        String stopped = clock.getText().toString();
        idle(3000);
        assertEquals(stopped, clock.getText().toString());

        startTest();
        // Ten minutes of idling use up the whole 00:10:00 and bring up the time-over dialog.
        idle(10 * 60_000);
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("Your Time is Over", text(over.getWindow().getDecorView(), R.id.msg_text));
        // straight to the answer sheet, which stores and submits the attempt itself
        over.findViewById(R.id.anssheet_button).performClick();
        // The submission is made off the main thread, so this waits until CourseService has
        // recorded it.
        Ui.waitFor(() -> CourseService.lastSubmission(userId, "11") != null);
        assertEquals("MyAnswersheet_Tabs", shownFragment());
        assertEquals("Correct (0)|InCorrect (0)|UnAnswered (4)|", tabTitles());
        JSONObject sent = new JSONObject(CourseService.lastSubmission(userId, "11"));
        // Nothing was answered: 0 attempted and 4 unanswered, with an answer entry for each of the
        // 4 questions.
        assertEquals("0 4 4", sent.getInt("total_attempt_question") + " " + sent.getInt("total_unanswered_question")
                + " " + sent.getJSONArray("answers").length());
        assertEquals("11,0,0,4,4;", sql("select test_id, total_attempt_question, total_correct_answer, total_question,"
                + " total_unanswered_question from User_result"));
    }

    @Test
    public void resultAnswerSheetAndSolutionFollowTheAnswersGiven() throws Exception {
        signIn("9500000013");
        startTest();
        option(2).performClick(); // B, correct
        next();
        option(1).performClick(); // A, the correct one is C
        next();
        // The end dialog, whose result button opens the Result screen.
        Dialog end = endTest();
        assertEquals("You have ended your Test", text(end.getWindow().getDecorView(), R.id.msg_text));
        end.findViewById(R.id.result_button).performClick();
        Ui.waitFor(() -> CourseService.lastSubmission(userId, "11") != null);
        assertEquals("Result", shownFragment());
        // no photo ("null" saved at sign-in): the placeholder stays, no loader error icon
        Thread.sleep(500);
        idle(0);
        Drawable photo = ((ImageView) a.findViewById(R.id.profile_img)).getDrawable();
        assertTrue(photo == null || photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap() == null);
        assertEquals("1 1 2 4 50%", text(R.id.correct_ans) + " " + text(R.id.incorrect_ans) + " " + text(R.id.unanswerd)
                + " " + text(R.id.total_que) + " " + text(R.id.percentage));
        JSONObject sent = new JSONObject(CourseService.lastSubmission(userId, "11"));
        assertEquals("2 1 4 2", sent.getInt("total_attempt_question") + " " + sent.getInt("total_correct_answer") + " "
                + sent.getInt("total_question") + " " + sent.getInt("total_unanswered_question"));
        // Unanswered questions are sent with user_answer_id "0". Because option ids run on, A and
        // C of question 2 are ids 5 and 7.
        assertEquals("[{\"question_id\":\"1\",\"user_answer_id\":\"2\",\"correct_answer_id\":\"2\"},"
                + "{\"question_id\":\"2\",\"user_answer_id\":\"5\",\"correct_answer_id\":\"7\"},"
                + "{\"question_id\":\"3\",\"user_answer_id\":\"0\",\"correct_answer_id\":\"10\"},"
                + "{\"question_id\":\"4\",\"user_answer_id\":\"0\",\"correct_answer_id\":\"13\"}]",
                sent.getJSONArray("answers").toString());
        assertEquals("11,2,1,4,2;", sql("select test_id, total_attempt_question, total_correct_answer, total_question,"
                + " total_unanswered_question from User_result"));
        // attempt_count is 1 after the first attempt; the second attempt below makes it 2.
        assertEquals("11,2,1,4,2,1;", sql("select test_id, total_attempt_question, total_correct_answer, total_question,"
                + " total_unanswered_question, attempt_count from user_test_attempt"));

        a.findViewById(R.id.ansersheet_btn).performClick();
        idle(0);
        assertEquals("Correct (1)|InCorrect (1)|UnAnswered (2)|", tabTitles());
        ((TabLayout) a.findViewById(R.id.detail_tabs)).getTabAt(1).select();
        idle(0);
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        String rows = "";
        View incorrect = null;
        // Rows are read from every page the pager holds (three here). Each row gives its number,
        // the user's answer only when that block is visible, and the correct answer. So "2.AC" is
        // question 2 answered A with C correct, and that row is kept as incorrect.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.answer_list);
            for (int r = 0; r < list.getChildCount(); r++) {
                View row = list.getChildAt(r);
                boolean yours = row.findViewById(R.id.your_ans_liner).getVisibility() == View.VISIBLE;
                rows += text(row, R.id.s_no) + (yours ? text(row, R.id.your_ans) : "") + text(row, R.id.correct_ans) + " ";
                if (yours) incorrect = row;
            }
        }
        assertEquals(3, pager.getChildCount());
        assertTrue(rows, rows.contains("1.B ") && rows.contains("2.AC ") && rows.contains("3.B ") && rows.contains("4.A "));

        // Opens the solution of question 2, the one answered wrongly.
        incorrect.findViewById(R.id.sol_btn).performClick();
        idle(0);
        assertEquals("Solution", shownFragment());
        assertEquals("2", text(R.id.s_no));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.T_que)).getLastLoadDataWithBaseURL().data.contains("Speed after 5 s?"));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.sol_que)).getLastLoadDataWithBaseURL().data.contains("v = u + at"));
        ListView options = a.findViewById(R.id.list_solution);
        // Expected backgrounds: the chosen A marked incorrect, C marked correct, B and D plain.
        int[] marks = {R.drawable.incorrect_liner, R.drawable.border_liner, R.drawable.correct_liner, R.drawable.border_liner};
        for (int n = 1; n <= 4; n++) {
            // getCreatedFromResId shows which drawable resource each background was built from.
            assertEquals(marks[n - 1], shadowOf(options.getChildAt(n).findViewById(R.id.ans_liner).getBackground()).getCreatedFromResId());
        }

        // Back returns to the answer sheet, and its result button returns to Result with the
        // toolbar and back button visible.
        a.onBackPressed();
        idle(0);
        assertEquals("MyAnswersheet_Tabs", shownFragment());
        a.findViewById(R.id.result).performClick();
        idle(0);
        assertEquals("Result", shownFragment());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_back).getVisibility());

        // a second attempt with nothing answered updates the stored rows
        startTest();
        for (int n = 1; n <= 4; n++) assertFalse(option(n).isChecked());
        endTest().findViewById(R.id.result_button).performClick();
        idle(0);
        assertEquals("0 0 4 4 0%", text(R.id.correct_ans) + " " + text(R.id.incorrect_ans) + " " + text(R.id.unanswerd)
                + " " + text(R.id.total_que) + " " + text(R.id.percentage));
        // Still a single User_result row, now holding the second attempt's figures, while
        // attempt_count rises to 2.
        assertEquals("11,0,0,4,4;", sql("select test_id, total_attempt_question, total_correct_answer, total_question,"
                + " total_unanswered_question from User_result"));
        assertEquals("11,0,0,4,4,2;", sql("select test_id, total_attempt_question, total_correct_answer, total_question,"
                + " total_unanswered_question, attempt_count from user_test_attempt"));
    }

    @Test
    public void chapterTestsRequestThatTimesOutIsSentOnce() throws Exception {
        signIn("9500000014");
        String url = ApiEndpoints.testsByTypeUrl;
        ApiEndpoints.testsByTypeUrl = TestService.silentUrl();
        // The silent connection count before the request, so exactly one new connection can be
        // checked below.
        int before = TestService.silentConnections();
        try {
            Bundle b = new Bundle();
            b.putString("chapter_id", "1");
            MainActivity.showFragment(10, b);
            Ui.waitFor(() -> TestService.silentConnections() > before);
            // one 10 s attempt, then the error listener: no second attempt follows
            Thread.sleep(22000);
            assertEquals(before + 1, TestService.silentConnections());
        } finally {
            ApiEndpoints.testsByTypeUrl = url;
        }
    }

    @Test
    public void instructionsWhoseQuestionsRequestTimesOutGiveUpAndCloseTheProgress() throws Exception {
        signIn("9500000015");
        String url = ApiEndpoints.questionsByTestUrl;
        ApiEndpoints.questionsByTestUrl = TestService.silentUrl();
        try {
            openChapterTests().getChildAt(0).findViewById(R.id.take_btn).performClick();
            idle(0);
            // Right after the tap, the latest dialog is the download's progress dialog.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Within 25 s the timeout must close the progress dialog and toast the error's class
            // name.
            Ui.waitFor(25000, () -> !progress.isShowing());
            assertEquals("com.android.volley.TimeoutError", ShadowToast.getTextOfLatestToast());
        } finally {
            ApiEndpoints.questionsByTestUrl = url;
        }
    }

    /** Stores question 7n of test 77 as number n, answered with ans, with options 1-4 (A-D) or none. */
    static void store(DatabaseHelper db, int n, int ans, int correct, boolean options) {
        // Question ids are "7" + n, so n = 3 gives "73". n is also the local number, and correct
        // is the correct answer id.
        db.insertTestQuestion("7" + n, "77", "1", "1", "1", "0", "3", n, "Question " + n, "Because " + n, correct);
        // Sets the user's answer directly in the table.
        db.getWritableDatabase().execSQL("update test_question set user_ans = ? where que_id = ?", new Object[]{ans, "7" + n});
        // options is part of the loop condition, so false stores no option rows for that question.
        for (int k = 1; options && k <= 4; k++) db.insertTestAnswer("" + k, "7" + n, "Option " + k, "0");
    }

    @Test
    public void answerSheetRowWhoseAnswersMatchNoOptionShowsNoLetterOfTheRowAbove() throws Exception {
        signIn("9500000019");
        DatabaseHelper db = new DatabaseHelper(a);
        store(db, 1, 2, 2, true);  // correct: B
        store(db, 2, 9, 9, false); // correct, no option stored
        store(db, 3, 1, 3, true);  // A, the correct one is C
        store(db, 4, 8, 9, false); // incorrect, no option stored
        app.session.PrefsManager.saveTestResultId(a, "77");
        // showFragment(8) opens the answer sheet of the test saved as the result id, 77.
        MainActivity.showFragment(8, null);
        idle(0);
        ((TabLayout) a.findViewById(R.id.detail_tabs)).getTabAt(1).select();
        idle(0);
        // A TreeSet sorts the rows and drops duplicates, so page order and neighbouring pages do
        // not matter. Rows 2 and 4 have answer ids 8 and 9, which match no stored option, so they
        // must show no letter.
        java.util.TreeSet<String> rows = new java.util.TreeSet<>();
        ViewPager pager = a.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.answer_list);
            for (int r = 0; r < list.getChildCount(); r++) {
                View row = list.getChildAt(r);
                rows.add(text(row, R.id.s_no) + text(row, R.id.your_ans) + "/" + text(row, R.id.correct_ans));
            }
        }
        assertEquals("[1./B, 2./, 3.A/C, 4./]", rows.toString());
    }

    @Test
    public void resultSubmitThatTimesOutGivesUpWithTheToast() throws Exception {
        signIn("9500000020");
        String url = ApiEndpoints.submitTestUrl;
        ApiEndpoints.submitTestUrl = TestService.silentUrl();
        try {
            Bundle b = new Bundle();
            b.putString("test_id", "11");
            // showFragment(6) with a test id opens Result, which submits that test.
            MainActivity.showFragment(6, b);
            // one 10 s attempt, then the error is told
            Ui.timeoutIsTold(25000);
        } finally {
            ApiEndpoints.submitTestUrl = url;
        }
    }

    @Test
    public void instructionsOfATestTheServiceNoLongerHasKeepItsStoredQuestions() throws Exception {
        signIn("9500000016");
        // A stored question 998 of test 99; the service reply is expected to leave it in place.
        new DatabaseHelper(a).insertTestQuestion("998", "99", "1", "1", "1", "0", "3", 1, "kept", "kept", 1);
        Bundle b = new Bundle();
        b.putString("test_id", "99");
        b.putString("test_name", "Withdrawn");
        b.putInt("test_duration", 5);
        b.putString("instruction", "<p>Withdrawn</p>");
        // showFragment(3) opens the instructions with the test's fields taken from the bundle.
        MainActivity.showFragment(3, b);
        idle(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // the service answers "Test not found", without a question list
        Ui.waitFor(() -> !progress.isShowing());
        assertEquals("Questions could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("998;", sql("select que_id from test_question where test_id = '99'"));
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp") // the last option lies below the list's end
    public void anAnsweredQuestionReopenedAndLeftKeepsItsAnswer() throws Exception {
        signIn("9500000017");
        startTest();
        ListView list = a.findViewById(R.id.ans_list);
        // setSelection scrolls option D onto the short screen. ListView children are only the
        // visible rows, so the index is offset by the first visible position.
        list.setSelection(4);
        idle(0);
        list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.cbBox).performClick(); // D
        next();
        a.findViewById(R.id.btn_privious).performClick();
        idle(300);
        assertEquals("1.", text(R.id.s_no));
        // After Previous the list is back at the top with D off screen; leaving again without a
        // tap must not clear the stored answer.
        assertTrue(list.getLastVisiblePosition() < 4);
        // left again without choosing: the answer stays
        next();
        // Option D is stored as answer id 4 at zero-based position 3, with the answered colour.
        assertEquals("4,3,#0eb200;", sql("select user_ans, user_ans_position, colour from test_question where que_id = '1'"));
    }

    @Test
    public void aTestRotatedOnALaterQuestionCrashesNotAndItsClockStops() throws Exception {
        TestService.ensureStarted();
        userId = TestService.signedInUser(RuntimeEnvironment.getApplication(), "9500000018");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        idle(0);
        startTest();
        next();
        assertEquals("2.", text(R.id.s_no));
        // The activity is rebuilt while question 2 is showing.
        controller.recreate();
        a = controller.get();
        idle(0);
        // no clock of the screen before the rotation ends a test later
        idle(10 * 60_000);
        Dialog over = ShadowDialog.getLatestDialog();
        // No time-over dialog may appear; a dialog without msg_text is allowed.
        assertTrue(over == null || over.findViewById(R.id.msg_text) == null);
    }

    @Test
    public void solutionRebuiltInANewProcessDoesNotCrashTheDashboard() throws Exception {
        TestService.ensureStarted();
        TestService.signedInUser(RuntimeEnvironment.getApplication(), "9500000021");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        a = screen.get();
        store(new DatabaseHelper(a), 1, 2, 2, true);
        Bundle b = new Bundle();
        b.putString("que_id", "71");
        b.putString("status", "correct");
        MainActivity.showFragment(9, b);
        idle(0);
        Bundle state = new Bundle();
        // The state is saved before destroy, as a system kill would do, and is handed to the new
        // activity below.
        screen.saveInstanceState(state).pause().stop().destroy();
        // the new process starts with the screen's static fields empty
        for (String name : new String[]{"queId", "status"}) {
            // Reflection reaches the fields by name because they are not accessible from here.
            java.lang.reflect.Field field = app.course.SolutionFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // the rebuilt solution reads its question again, then the dashboard opens on the subjects
        a = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idle(0);
        assertEquals("Subjects", shownFragment());
    }
}
