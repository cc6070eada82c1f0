/*
 * Runs a timed test screen. A countdown starts when the view is created, and one question at a
 * time is shown in a WebView header above a ListView of answer options, with a horizontal
 * RecyclerView of question states for navigation. Most state sits in static fields shared by the
 * static showQuestion and setSelection and by AppFlags.questionIndex and questionNumber. Before
 * moving to another question, the current selection is written through updateQuestionAnswer, then
 * the target's text, options and states are reread and the adapters rebuilt. newInstance must run
 * before onCreateView, which reads the testId and testName it stores.
 */
package app.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.adapters.ExamAnswerAdapter;
import app.adapters.GridAdapter;
import app.database.DatabaseHelper;
import app.models.AnswerOption;
import app.models.AnswerItem;
import app.models.Question;
import app.session.AppFlags;
import app.session.PrefsManager;
import app.session.TimesUpTimer;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;
import ellarel.atoz_mentors.Utilities.LinearLayoutManagerWithSmoothScroller;

public class TestFragment extends Fragment {
    /**
     * Replaced by each newInstance call, so it refers to the most recently built fragment.
     */
    public static Fragment instance;
    public static androidx.fragment.app.FragmentManager fragmentManager;
    public static Context context;
    static DatabaseHelper database;
    static ArrayList<AnswerOption> optionItems;
    static ArrayList<AnswerItem> answerItems;
    static String testId;
    static String testName;
    static TextView timeView;
    static TextView questionNumberView;
    static String questionHtml;
    static ArrayList<Question> questions;
    static WebView questionWebView;
    static String answerStatus;
    static GridAdapter navAdapter;
    static ListView optionListView;
    static TimesUpTimer countDownTimer;
    static RecyclerView navRecyclerView;
    /**
     * Answer status parsed from the database or from setSelection; 0 means unanswered. It works
     * with selectedAnswerId, where -1 means no chosen answer id.
     */
    static int selectedOption;
    static int selectedAnswerId = -1;
    /**
     * Set in onCreateView to the test duration in minutes times 60000. resetState puts it back to
     * 600000.
     */
    static int totalTimeMillis;
    static int timerInterval = 1000;
    /**
     * Written only by showQuestion, which copies it into AppFlags.questionIndex.
     */
    static int currentIndex;

    /**
     * Jumps to a 0-based position. It first saves the question being left: selectedOption 0 stores
     * 0 with "#000000" and -1; a nonzero option with an answer id stores that option, "#0eb200"
     * and the id; a nonzero option with id -1 is stored as unanswered. Then it loads the target
     * question, its options and the state grid.
     */
    public static void showQuestion(int position) {

        if (selectedOption == 0) {

            database.updateQuestionAnswer(selectedOption, questions.get(AppFlags.questionIndex).getLocalId(), "#000000", -1);
        } else {

            if (selectedAnswerId != -1) {
                database.updateQuestionAnswer(selectedOption, questions.get(AppFlags.questionIndex).getLocalId(), "#0eb200", selectedAnswerId);

            } else {
                database.updateQuestionAnswer(0, questions.get(AppFlags.questionIndex).getLocalId(), "#000000", -1);

            }

        }
        // Position is not range checked, so an index outside questions throws from questions.get
        // below.
        currentIndex = position;
        navRecyclerView.smoothScrollToPosition(position);
        AppFlags.questionIndex = currentIndex;
          // The stored status is a numeric string. "0" means unanswered, and then the question's
          // navigation colour is reset to "#000000".
          answerStatus = database.getUserAnswer(questions.get(AppFlags.questionIndex).getLocalId());

            if (answerStatus.equals("0")) {

                database.updateQuestionColour(questions.get(AppFlags.questionIndex).getLocalId(), "#000000");
            }


        // AppFlags.questionNumber holds the 1-based number shown to the user, while AppFlags.questionIndex is the
        // 0-based index.
        AppFlags.questionNumber = currentIndex + 1;
        questionNumberView.setText(AppFlags.questionNumber + ".");

        // Reread after the writes above, so the grid shows the answer just saved. The question
        // text and stored answer position come from the row at the same index used for questions,
        // so both lists are expected in the same order.
        answerItems = database.getQuestionStatesByTest(testId);
        questionHtml = answerItems.get(AppFlags.questionIndex).getQuestion();
        selectedAnswerId = answerItems.get(AppFlags.questionIndex).getUserAnsPosition();
        // Restoring the stored status means leaving this question again saves it unchanged. A
        // non-numeric status makes parseInt throw NumberFormatException.
        selectedOption = Integer.parseInt(answerStatus);
        questionHtml = "<html><head>" + questionHtml + "</head></html>";
        loadQuestionHtml();
        // Options here are looked up by getQueId of the state row, while loadTest and the
        // navigation runnables use getId of the question row.
        optionItems = database.getTestAnswers(answerItems.get(AppFlags.questionIndex).getQueId());
        // The adapter receives the stored answer id, or -1 when none is stored.
        ExamAnswerAdapter adapter = new ExamAnswerAdapter(optionItems, context, selectedAnswerId);
        optionListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        navAdapter = new GridAdapter(context, answerItems);
        navRecyclerView.setAdapter(navAdapter);
         navAdapter.notifyDataSetChanged();


    }

    /**
     * The Bundle must be non-null and carry "test_id" and "test_name". Because all four values are
     * static, a later call also changes what any earlier instance reads.
     */
    public static Fragment newInstance(Context context, androidx.fragment.app.FragmentManager fragmentManager, Bundle arguments) {
        TestFragment.context = context;
        TestFragment.fragmentManager = fragmentManager;
        instance = new TestFragment();
        testId = arguments.getString("test_id");
        testName = arguments.getString("test_name");
        return instance;
    }

    /**
     * Only records the choice in memory; nothing reaches the database until navigation or the end
     * dialog. For example, setSelection("2", 15) leaves 2 and 15 to be stored with "#0eb200". A
     * non-numeric selection throws NumberFormatException.
     */
    public static void setSelection(String selection, int ansId) {
        int selectedOptionNo = Integer.parseInt(selection);
        selectedOption = selectedOptionNo;
        selectedAnswerId = ansId;

    }

    /**
     * Turns JavaScript on and loads questionHtml as UTF-8 text/html with a null base URL, so the
     * question markup is rendered straight from the string.
     */
    private static void loadQuestionHtml() {
        questionWebView.getSettings().setJavaScriptEnabled(true);
        questionHtml = "<html><head>" + questionHtml + "</head></html>";
        questionWebView.loadDataWithBaseURL(null, questionHtml, "text/html", "utf-8", null);
    }

    /**
     * Returns AppFlags to the first question (index 0, number 1) and restores the 600000 ms
     * duration and 1000 ms tick. selectedOption and selectedAnswerId keep their values.
     */
    public static void resetState() {
        AppFlags.questionIndex = 0;
        AppFlags.questionNumber = 1;
        totalTimeMillis = 600000;
        timerInterval = 1000;
    }

    Handler handler = new Handler();
    String timeString;
    int durationMinutes;
    MainActivity mainActivity;
    Date startDate = null;
    TextView endTestButton;
    String timeText;
    /**
     * Remaining time at the last navigation, used as the baseline for per-question time. It starts
     * equal to totalTimeMillis.
     */
    long remainingMillis;
    Date parsedDate = null;
    ImageView previousButton;
    ImageView nextButton;
    ArrayList<Question> subQuestions;


    /**
     * Changes margins only when the view's layout params support them; otherwise nothing happens.
     * Values are in pixels.
     */
    private void setViewMargins(View view, int margin_left, int margin_top, int margin_right, int margin_bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(margin_left, margin_top, margin_right, margin_bottom);
            view.requestLayout();
        }
    }

    TextView subjectNameView;

    /**
     * The question WebView and number live in a ListView header, so the question scrolls together
     * with its options. This must run before loadTest, which writes to both views.
     */
    public void setupHeader() {
        LinearLayout header = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.anslist_header, null);
        questionWebView = (WebView) header.findViewById(R.id.T_que);
        questionNumberView = (TextView) header.findViewById(R.id.s_no);
        optionListView.addHeaderView(header);

        // One second later the WebView gets 7 px left and right margins; the params read first are
        // set back afterwards.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                ViewGroup.LayoutParams params = questionWebView.getLayoutParams();

                setViewMargins(questionWebView, 7, 0, 7, 0);
                questionWebView.setLayoutParams(params);
            }
        }, 1000);
    }

    /**
     * Opens the question at AppFlags.questionIndex, whose one row is read at 0. -1 is the value this
     * class uses for "no selected answer".
     */
    public void loadTest() {
        // Question ids for the whole test; subQuestions then holds the rows for the current one.
        // An empty result makes get throw IndexOutOfBoundsException.
        questions = database.getQuestionIdsByTest(testId);
        subQuestions = database.getQuestionsByLocalId(questions.get(AppFlags.questionIndex).getLocalId());
        questionHtml = subQuestions.get(0).getQuestion();
        questionWebView.getSettings().setJavaScriptEnabled(true);
        questionNumberView.setText(AppFlags.questionNumber + ".");
        questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";
        loadQuestionHtml();
        optionItems = database.getTestAnswers(subQuestions.get(0).getId());
        ExamAnswerAdapter adapter = new ExamAnswerAdapter(optionItems, context, -1);
        optionListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
            // Per-question states that the navigation grid draws.
            answerItems = database.getQuestionStatesByTest(testId);
        navAdapter = new GridAdapter(context, answerItems);
        navRecyclerView.setAdapter(navAdapter);

    }

    /**
     * Splits millis into hours, leftover minutes and leftover seconds. Example: 3725000 ms is 1
     * hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, giving "01:02:05". Hours are not
     * capped, so 100 hours or more prints three digits.
     */
    public String formatTime(long millis) {
        String timerText = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return timerText;
    }

    /**
     * Only moves forward when a later question exists; on the last one a toast is shown and
     * nothing is saved or changed. Otherwise it stores the time spent, moves the index and loads
     * the next question after a short delay.
     */
    public void nextQuestion() {
        if (AppFlags.questionIndex < questions.size() - 1) {
            timeText = timeView.getText().toString();
            timeText = timeText.replace(" ", "");
            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Store the time spent on the current question as "minutes:seconds"
            try {
                // The shown time (HH:MM:SS, see formatTime) is parsed in UTC, so getTime() gives the
                // remaining milliseconds. For example, "00:09:15" gives 555000.
                parsedDate = format.parse(timeText);
                // Time spent is the baseline minus the time now shown. Example: baseline 600000
                // and "00:09:15" (555000) give 45000 ms, that is 45 seconds.
                Long timeTaken = remainingMillis - parsedDate.getTime();
                Long mSecondsOnly = TimeUnit.MILLISECONDS.toSeconds(timeTaken);
                // Minutes are taken within the hour and seconds within the minute, with no zero
                // padding. Example: 3725 seconds gives 62 - 60 = 2 minutes and 3725 - 3720 = 5
                // seconds, stored as "2:5"; the hour is dropped.
                long minutes = TimeUnit.SECONDS.toMinutes(mSecondsOnly.longValue()) - (TimeUnit.SECONDS.toHours(mSecondsOnly.longValue()) * 60);
                long seconds = TimeUnit.SECONDS.toSeconds(mSecondsOnly.longValue()) - (TimeUnit.SECONDS.toMinutes(mSecondsOnly.longValue()) * 60);
                timeString = minutes + ":" + seconds;
                database.updateTimeTaken(timeString, questions.get(AppFlags.questionIndex).getLocalId());
                // Moving the baseline makes the next question's time count from this moment.
                remainingMillis = parsedDate.getTime();
            } catch (ParseException e) {
                // On a parse failure no time is stored and the baseline stays, but navigation
                // still goes ahead.
                e.printStackTrace();
            }
            questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";

            // The index moves at once and the grid scrolls now, while the question content follows
            // in the delayed runnable.
            AppFlags.questionIndex++;
            navRecyclerView.smoothScrollToPosition(AppFlags.questionIndex);
            subQuestions = database.getQuestionsByLocalId(questions.get(AppFlags.questionIndex).getLocalId());
            if (subQuestions.size() > 0) {
                // The new question's content loads 300 ms later on the UI thread. The index has
                // already moved, but the shown number (AppFlags.questionNumber) changes only inside this
                // runnable, and only when the question has at least one row.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // The stored answer position and status are restored so the next
                                // save keeps what the user chose earlier on this question.
                                questionHtml = subQuestions.get(0).getQuestion();
                                selectedAnswerId = subQuestions.get(0).getUserAnsPosition();
                                selectedOption = Integer.parseInt(database.getUserAnswer(subQuestions.get(0).getLocalId()));
                                AppFlags.questionNumber++;
                                questionNumberView.setText(AppFlags.questionNumber + ".");
                                questionHtml = "<html><head>" + questionHtml + "</head></html>";
                                loadQuestionHtml();
                                optionItems = database.getTestAnswers(subQuestions.get(0).getId());
                                ExamAnswerAdapter adapter = new ExamAnswerAdapter(optionItems, context, selectedAnswerId);
                                optionListView.setAdapter(adapter);
                                // The same timeString computed above is also written to the row of
                                // the question now shown.
                                database.updateTimeTaken(timeString, subQuestions.get(0).getLocalId());
                                answerItems = database.getQuestionStatesByTest(testId);

                                navAdapter = new GridAdapter(context, answerItems);
                                // swapAdapter with false keeps the current item views available
                                // for reuse, unlike the setAdapter calls in loadTest and
                                // showQuestion.
                                navRecyclerView.swapAdapter(navAdapter, false);
                            }
                        });
                    }
                }, 300);
            }
        } else {
            // Reached on the last question; the index, number and timing baseline stay as they
            // were.
            Toast toast = Toast.makeText(context, "No More Questions!Click to end Test", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Mirrors nextQuestion in the other direction: the index steps down at once, and the shown
     * number steps down in the delayed runnable only when the target has at least one row. At
     * index 0 it shows the same toast and changes nothing.
     */
    public void previousQuestion() {
        if (AppFlags.questionIndex > 0) {
            timeText = timeView.getText().toString();
            timeText = timeText.replace(" ", "");
            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Long timeTaken;
            Long mSecondsOnly;
            long minutes;
            long seconds;
            // Store the time spent on the current question as "minutes:seconds"
            try {
                parsedDate = format.parse(timeText);
                timeTaken = remainingMillis - parsedDate.getTime();
                mSecondsOnly = TimeUnit.MILLISECONDS.toSeconds(timeTaken);
                minutes = TimeUnit.SECONDS.toMinutes(mSecondsOnly.longValue()) - (TimeUnit.SECONDS.toHours(mSecondsOnly.longValue()) * 60);
                seconds = TimeUnit.SECONDS.toSeconds(mSecondsOnly.longValue()) - (TimeUnit.SECONDS.toMinutes(mSecondsOnly.longValue()) * 60);
                timeString = minutes + ":" + seconds;
                database.updateTimeTaken(timeString, questions.get(AppFlags.questionIndex).getLocalId());
                remainingMillis = parsedDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";

            AppFlags.questionIndex--;
            navRecyclerView.smoothScrollToPosition(AppFlags.questionIndex);
            subQuestions = database.getQuestionsByLocalId(questions.get(AppFlags.questionIndex).getLocalId());
            if (subQuestions.size() > 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                questionHtml = subQuestions.get(0).getQuestion();
                                selectedAnswerId = subQuestions.get(0).getUserAnsPosition();
                                selectedOption = Integer.parseInt(database.getUserAnswer(subQuestions.get(0).getLocalId()));
                                AppFlags.questionNumber--;
                                questionNumberView.setText(AppFlags.questionNumber + ".");
                                questionHtml = "<html><head>" + questionHtml + "</head></html>";
                                loadQuestionHtml();
                                optionItems = database.getTestAnswers(subQuestions.get(0).getId());
                                ExamAnswerAdapter adapter = new ExamAnswerAdapter(optionItems, context, selectedAnswerId);
                                optionListView.setAdapter(adapter);
                                database.updateTimeTaken(timeString, subQuestions.get(0).getLocalId());
                                answerItems = database.getQuestionStatesByTest(testId);
                                navAdapter = new GridAdapter(context, answerItems);
                                navRecyclerView.swapAdapter(navAdapter, false);
                            }
                        });
                    }
                }, 300);
            }
        } else {
            Toast.makeText(context, "No More Questions!Click to end Test", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * nextQuestion and previousQuestion read this text back, so its HH:MM:SS shape must match
     * their parse pattern.
     */
    public void updateTimerView(Long millis) {
        timeView.setText("" + formatTime(millis.longValue()));
    }

    /**
     * The argument is ignored; the end dialog always shows the fixed time-over message.
     */
    public void onTimerFinished(String endTimeMsg) {
        showEndTestDialog("Your Time is Over");
    }

    /**
     * Context must be the Activity, as onCreateView sets it. Cancel only closes the dialog and the
     * timer keeps running. Abort switches through showFragment(0, null) and stops the timer,
     * without saving the current selection or calling resetState.
     */
    public void showAbortDialog() {
        Activity activity = (Activity) context;
        Dialog endTestDialog = new Dialog(context);
        // Dialog width in pixels: the display width minus 20.
        int dialogWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - 20;
        endTestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        endTestDialog.setCancelable(false);
        endTestDialog.setCanceledOnTouchOutside(false);
        endTestDialog.setContentView(R.layout.test_abort);
        endTestDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        endTestDialog.show();
        TextView welcomeText = (TextView) endTestDialog.findViewById(R.id.welcome_text);
        LinearLayout cancelButton = (LinearLayout) endTestDialog.findViewById(R.id.cancel_button);
        LinearLayout abortButton = (LinearLayout) endTestDialog.findViewById(R.id.abort_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                endTestDialog.dismiss();
            }
        });
        abortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.showFragment(0, null);
                cancelTimer();
                endTestDialog.dismiss();
            }
        });
    }

    /**
     * Shows the end dialog and saves the current question's selection right away, with the same
     * three cases as showQuestion, before either button is pressed. The timer keeps running until
     * a button is chosen.
     */
    public void showEndTestDialog(String message) {
        Activity activity = (Activity) context;
        Dialog endTestDialog = new Dialog(context);
        int dialogWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - 20;
        endTestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A dialog that cannot be cancelled forces a choice between the two buttons. Its width is
        // the screen width minus 20 px.
        endTestDialog.setCancelable(false);
        endTestDialog.setCanceledOnTouchOutside(false);
        endTestDialog.setContentView(R.layout.endtest_popup);
        endTestDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        endTestDialog.show();
        TextView endTestMsg = (TextView) endTestDialog.findViewById(R.id.msg_text);
        LinearLayout resultButton = (LinearLayout) endTestDialog.findViewById(R.id.result_button);
        LinearLayout anssheetButton = (LinearLayout) endTestDialog.findViewById(R.id.anssheet_button);
        endTestMsg.setText(message);
        if (selectedOption == 0) {
            database.updateQuestionAnswer(0, questions.get(AppFlags.questionIndex).getLocalId(), "#000000", -1);
        } else {
            if (selectedAnswerId != -1) {
                database.updateQuestionAnswer(selectedOption, questions.get(AppFlags.questionIndex).getLocalId(), "#0eb200", selectedAnswerId);
            } else {
                database.updateQuestionAnswer(0, questions.get(AppFlags.questionIndex).getLocalId(), "#000000", -1);
            }
        }
        // Passes the test id under "test_id" to showFragment(6, ...).
        resultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("test_id", testId);
                MainActivity.showFragment(6, bundle);
                endTestDialog.dismiss();
                // Resets the index and number to the first question for the next test, then
                // stops the timer so it cannot fire the time-over dialog again.
                resetState();
                cancelTimer();
            }
        });
        // Stores the test id as the result id in preferences, then opens showFragment(8, ...) with
        // the same id in the Bundle.
        anssheetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                endTestDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("test_id", testId);
                PrefsManager.saveTestResultId(context,testId);
                MainActivity.showFragment(8, bundle);
                endTestDialog.dismiss();
                resetState();
                cancelTimer();
            }
        });
    }

    /**
     * The timer is null until onCreateView has built one, so the check avoids a
     * NullPointerException.
     */
    public void cancelTimer() {
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer belongs to this view; a view made again starts its own.
        cancelTimer();
    }

    /**
     * Order matters: views are looked up, the Activity is stored as context, the database and
     * timer are created, the lists are emptied, then setupHeader runs before loadTest so the
     * header views exist when the first question is written into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tested, container, false);

        subjectNameView = (TextView) rootView.findViewById(R.id.subject_name);

        endTestButton = (TextView) rootView.findViewById(R.id.endtest);
        timeView = (TextView) rootView.findViewById(R.id.test_time);
        optionListView = (ListView) rootView.findViewById(R.id.ans_list);
        navRecyclerView = (RecyclerView) rootView.findViewById(R.id.horizontal_recycler_view);
        previousButton = (ImageView) rootView.findViewById(R.id.btn_privious);
        nextButton = (ImageView) rootView.findViewById(R.id.btn_next);
        context = getActivity();
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        navRecyclerView.setLayoutManager(horizontalLayoutManager);
        navRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));
        // Saves the current test id in preferences when the screen opens.
        PrefsManager.saveTestId(context, testId);
        mainActivity = (MainActivity) context;
        MainActivity.setHeaderTitle(context, testName);

        MainActivity.lockDrawer(context);
        mainActivity.setFullScreen();
        MainActivity.showBackButton(context);
        // The shared back button opens the abort dialog instead of leaving directly.
        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showAbortDialog();
            }
        });
        MainActivity.hideSignout(context);
        database = new DatabaseHelper(context);
        durationMinutes = database.getTestDuration(testId);
        // Example: a 30 minute test gives 1800000 ms, shown first as "00:30:00".
        totalTimeMillis = durationMinutes * 60000;
        countDownTimer = new TimesUpTimer(totalTimeMillis, timerInterval, context);
        countDownTimer.start();
        // The baseline equals the full duration, so the first navigation measures time from the
        // start of the test.
        remainingMillis = totalTimeMillis;
        questions = new ArrayList<>();

        subQuestions = new ArrayList<>();
        optionItems = new ArrayList<>();
        answerItems = new ArrayList<>();
        setupHeader();
        loadTest();
        endTestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showEndTestDialog("You have ended your Test");
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Saves the question being left with the same three cases as showQuestion, then
                // navigates.
                if (selectedOption == 0) {
                    database.updateQuestionAnswer(selectedOption, questions.get(AppFlags.questionIndex).getLocalId(), "#000000", -1);
                } else {
                    if (selectedAnswerId == -1) {
                        database.updateQuestionAnswer(0, questions.get(AppFlags.questionIndex).getLocalId(), "#000000", -1);
                    } else {
                        database.updateQuestionAnswer(selectedOption, questions.get(AppFlags.questionIndex).getLocalId(), "#0eb200", selectedAnswerId);
                    }
                }
                previousQuestion();
                // previousQuestion loads the new question only after 300 ms, so this check still
                // sees the old answer id. When it moves, the delayed runnable later overwrites
                // both values from the database; when it does not move, this reset stands.
                if (selectedAnswerId == -1) {
                    selectedOption = 0;
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same save rule as the previous button, followed by a forward move.
                if (selectedOption == 0) {
                    database.updateQuestionAnswer(selectedOption, questions.get(AppFlags.questionIndex).getLocalId(), "#000000", -1);
                } else {
                    if (selectedAnswerId == -1) {
                        database.updateQuestionAnswer(0, questions.get(AppFlags.questionIndex).getLocalId(), "#000000", -1);
                    } else {
                        database.updateQuestionAnswer(selectedOption, questions.get(AppFlags.questionIndex).getLocalId(), "#0eb200", selectedAnswerId);
                    }
                }
                nextQuestion();
                // As with the previous button, this runs before the delayed load and sees the old
                // answer id.
                if (selectedAnswerId == -1) {
                    selectedOption = 0;
                }
            }
        });
        return rootView;
    }
}
