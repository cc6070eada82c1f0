/*
 * Runs a practice quiz for the lecture whose id is stored in the preferences. When the view is
 * created it posts that id to the server and reconciles the reply into the local database: local
 * questions absent from the reply are deleted, and server questions and their answers are inserted
 * or updated. It then draws the question at AppFlags.questionIndex from the database, with the
 * question HTML in a list header and the answer options in the list below. The floating button
 * steps through the static `state` field: 0 asks for a choice, 1 reveals the solution, and 2 saves
 * the answer and advances. Views, question lists and the chosen answer are held in static fields,
 * so the static methods setAnswer, submitAnswer and resetProgress reach the same data. Two dialogs
 * end the session, and both reset the counters.
 */
package app.course;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.CorrectIncorrectSolutionAdapter;
import app.adapters.CorrectSolutionAdapter;
import app.adapters.PracticeAnswerAdapter;
import app.database.DatabaseHelper;
import app.models.AnswerOption;
import app.models.PracticeQuestion;
import app.session.ApiEndpoints;
import app.session.AppFlags;
import app.session.PrefsManager;
import app.session.VolleyManager;

import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

/**
 * Most fields are static, so they are shared by every instance, and each call to newInstance or
 * onCreateView overwrites them.
 */
public class PracticeFragment extends Fragment {

    /**
     * Selects what the floating button does: 0 means waiting for a choice, 1 means the solution
     * can be revealed, and 2 means the solution is shown. nextQuestion sets it back to 0.
     */
    public static int state;
    /**
     * A value of 0 means no option is chosen. setAnswer fills it, nextQuestion clears it, and
     * submitAnswer stores it.
     */
    public static int selectedAnswer;
    /**
     * Set by setAnswer, or in nextQuestion from the new question's stored user answer position.
     * submitAnswer passes it to updatePracticeTestAnswer.
     */
    public static int correctAnswerId;
    public static FloatingActionButton nextFab;
    /**
     * The fragment last made by newInstance. The no-more-questions dialog removes exactly this
     * object.
     */
    public static Fragment instance;
    public static FragmentManager fragmentManager;
    /**
     * Replaced by the hosting activity in onCreateView. Both dialogs cast it to Activity, so it
     * must hold an Activity when they open.
     */
    public static Context context;
    static WebView questionWebView;
    static WebView solutionWebView;
    static TextView serialNoView;
    /**
     * Practice test entries for the lecture, read again by each showQuestion call.
     * AppFlags.questionIndex indexes this list.
     */
    static ArrayList<PracticeQuestion> questions;
    static ArrayList<AnswerOption> options;
    static DatabaseHelper db;
    static String solutionHtml;
    static String questionHtml;
    static ProgressDialog progressDialog;
    View rootView;
    TextView endPracticeButton;
    ListView questionListView;
    ListView solutionListView;
    LinearLayout solutionHeader;
    LinearLayout solutionFooter;
    LinearLayout questionHeaderView;
    MainActivity mainActivity;
    /**
     * Holds the parsed server reply for the reconciliation in fetchQuestions.
     */
    ArrayList<PracticeQuestion> serverQuestions;
    /**
     * Local questions for the reply's lecture, compared by id against serverQuestions.
     */
    ArrayList<PracticeQuestion> localQuestions;
    /**
     * Scratch flag for the delete scan in fetchQuestions. It is reset for every local question.
     */
    boolean found;
    PracticeQuestion currentQuestion;
    String currentQuestionId;
    int correctAnswerCount = 0;
    /**
     * Database rows for the question at the current index. Only element 0 is ever read.
     */
    ArrayList<PracticeQuestion> currentQuestionList;
    ArrayList<PracticeQuestion> solutionQuestions;
    ArrayList<AnswerOption> solutionOptions;

    // Save the selected answer for the current question
    public static void submitAnswer() {
        // Must run before nextQuestion increments AppFlags.questionIndex, or the answer is stored
        // against the next question.
        db.updatePracticeTestAnswer(selectedAnswer, questions.get(AppFlags.questionIndex).getPracticeTestId(),
                correctAnswerId);
    }

    /**
     * Stores the context and fragment manager in static fields and creates a new fragment, which
     * replaces `instance`. The args bundle is not used.
     */
    public static Fragment newInstance(Context context, FragmentManager fragmentManager,
                                       Bundle args) {
        PracticeFragment.context = context;
        PracticeFragment.fragmentManager = fragmentManager;
        instance = new PracticeFragment();
        return instance;
    }

    /**
     * Parses the chosen option id. Text that is not an integer throws NumberFormatException, and
     * neither field changes.
     */
    public static void setAnswer(String selectedAnswer, int correctId) {
        PracticeFragment.selectedAnswer = Integer.parseInt(selectedAnswer);
        PracticeFragment.correctAnswerId = correctId;
    }

    /**
     * Does nothing when no dialog exists or when it is already hidden.
     */
    public static void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    // Load Question Html
    private static void loadQuestionHtml() {
        // JavaScript is turned on before the load, so scripts inside the question markup run.
        questionWebView.getSettings().setJavaScriptEnabled(true);
        // Loads the static questionHtml string with no base URL. The caller must set and wrap that
        // string first.
        questionWebView.loadDataWithBaseURL(null, questionHtml, "text/html", "utf-8", null);

    }

    // Reset Counters
    public static void resetProgress() {
        // questionIndex indexes the question list from 0, while questionNumber is the 1-based
        // number shown as "(n)".
        AppFlags.questionIndex = 0;
        AppFlags.questionNumber = 1;
    }

    /**
     * Shows the question list and hides the solution list. A fresh header is inflated on every
     * call, and only the newest one is kept in questionHeaderView. So removeQuestionHeader
     * detaches only that newest header, and each add must be matched by a remove before the next
     * add.
     */
    public void addQuestionHeader() {
        questionListView.setVisibility(View.VISIBLE);
        solutionListView.setVisibility(View.GONE);
        questionHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.anslist_header, null);
        questionWebView = (WebView) questionHeaderView.findViewById(R.id.T_que);
        serialNoView = (TextView) questionHeaderView.findViewById(R.id.s_no);
        questionListView.addHeaderView(questionHeaderView);
        // After one second the web view's own layout params are set again, which asks for a new
        // layout pass once the loaded content has had time to size itself.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams params = questionWebView.getLayoutParams();
                questionWebView.setLayoutParams(params);
            }
        }, 1000);
    }

    // Show Current Question
    public void showQuestion() {
        // Reloads the lecture's entries from the database on every call. AppFlags.questionIndex
        // must be below the list size, or get throws IndexOutOfBoundsException.
        questions = db.getPracticeTestIdsByLecture(PrefsManager.getLectureId(context));
        // Turns the entry's practice test id into the full question row. The header shows element
        // 0.
        currentQuestionList = db.getPracticeQuestionById(questions.get(AppFlags.questionIndex).getPracticeTestId());
        questionHtml = currentQuestionList.get(0).getQuestion();
        questionWebView.getSettings().setJavaScriptEnabled(true);
        // questionNumber is what the user sees, and questionIndex is the list index.
        serialNoView.setText("(" + AppFlags.questionNumber + ")");
        // The trimmed question markup is placed inside html and head tags before it is loaded.
        questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";
        loadQuestionHtml();

        // Options are read by the question row's id. A new adapter replaces the old one, so no
        // earlier choice carries over.
        options = db.getPracticeAnswersForQuestion(currentQuestionList.get(0).getId());
        PracticeAnswerAdapter adapter = new PracticeAnswerAdapter(options, context);
        questionListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    // Fetch Questions from Server
    public void fetchQuestions() {
        // Posts lecture_id as a form parameter. Volley delivers both listeners on the main thread,
        // so the database and view work in onResponse runs there.
        Request<String> request = new StringRequest(Request.Method.POST,
                ApiEndpoints.practiceQuestionsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // parseQuestions returns an empty list for a reply it cannot parse as well
                        // as for an empty one. Either case opens the end dialog and skips the
                        // reconciliation.
                        serverQuestions = parseQuestions(response);
                        if (serverQuestions.isEmpty()) {
                            showNoMoreQuestionsDialog("No More Questions!");
                            return;
                        }

                        // The lecture id comes from the first server question, and every local
                        // question of that lecture is checked against the whole reply.
                        String lecture_id = serverQuestions.get(0).getLectureId();

                        localQuestions = db.getPracticeQuestionsByLecture(lecture_id);

                        // Delete local questions that are no longer on the server
                        for (int j = 0; j < localQuestions.size(); j++) {
                            // A local question is kept if any server question has the same id
                            // string. For example, with local ids a, b and c and server ids a and
                            // c, only b is deleted. The scan compares every local row with every
                            // server row.
                            found = false;
                            for (int i = 0; i < serverQuestions.size(); i++) {
                                if (localQuestions.get(j).getId().equals(serverQuestions.get(i).getId())) {
                                    found = true;

                                }
                            }

                            if (found == false) {
                                String id3 = localQuestions.get(j).getId();
                                db.deletePracticeTest(id3);

                            }

                        }

                        // Insert or update in DB
                        for (int i = 0; i < serverQuestions.size(); i++) {
                            // A count of 0 means the question is new and is inserted. Otherwise
                            // the same five fields overwrite the stored row.
                            if (db.countPracticeTests(serverQuestions.get(i).getId()) == 0) {
                                currentQuestionId = serverQuestions.get(i).getId();
                                String lectureId = serverQuestions.get(i).getLectureId();
                                String question = serverQuestions.get(i).getQuestion();
                                String explanation = serverQuestions.get(i).getExplanation();
                                int correctAnswerId = serverQuestions.get(i).getCorrectAnsId();
                                db.insertPracticeTest(lectureId, currentQuestionId, question,
                                        explanation, correctAnswerId);
                            } else {
                                currentQuestionId = serverQuestions.get(i).getId();
                                String lectureId = serverQuestions.get(i).getLectureId();
                                String question = serverQuestions.get(i).getQuestion();
                                String explanation = serverQuestions.get(i).getExplanation();
                                int correctAnswerId = serverQuestions.get(i).getCorrectAnsId();
                                db.updatePracticeQuestion(lectureId, currentQuestionId, question,
                                        explanation, correctAnswerId);
                            }

                            // Clears the stored answers for this question id first. The count
                            // check below then decides, answer by answer, whether each server
                            // answer is inserted or updated by its answer id.
                            db.deletePracticeAnswers(currentQuestionId);

                            // Each answer of the current server question is written with its own
                            // id, question id, text and right-answer flag.
                            for (int k = 0; k < serverQuestions.get(i).getAnswers().size(); k++) {
                                if (db.countPracticeAnswers(serverQuestions.get(i).getAnswers().get(k).getId()) == 0) {
                                    String ansId = serverQuestions.get(i).getAnswers().get(k).getId();
                                    String qId = serverQuestions.get(i).getAnswers().get(k).getQuestionId();
                                    String answer = serverQuestions.get(i).getAnswers().get(k).getAnswer();
                                    String rightAns = serverQuestions.get(i).getAnswers().get(k).getRightAnswer();

                                    db.insertPracticeAnswer(ansId, qId, answer, rightAns);
                                } else {
                                    String ansId = serverQuestions.get(i).getAnswers().get(k).getId();
                                    String qId = serverQuestions.get(i).getAnswers().get(k).getQuestionId();
                                    String answer = serverQuestions.get(i).getAnswers().get(k).getAnswer();
                                    String rightAns = serverQuestions.get(i).getAnswers().get(k).getRightAnswer();
                                    db.updatePracticeAnswer(ansId, qId, answer, rightAns);
                                }
                            }
                        }

                        // The header is added and the first question drawn only after the database
                        // is reconciled, because showQuestion reads from the database and not from
                        // serverQuestions.
                        addQuestionHeader();
                        showQuestion();

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the progress dialog is hidden and the error text is shown. No
                        // header is added, so the question area stays empty.
                        dismissProgress();
                        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Adding request params
                Map<String, String> params = new HashMap<String, String>();
                // The lecture id sent is the one in the preferences, which is the same key
                // showQuestion later uses to read the questions back.
                params.put("lecture_id", PrefsManager.getLectureId(context));

                return params;
            }
        };

        // Volley treats a retry() that returns without throwing as permission to try again. This
        // one throws, so a failed attempt is not retried and the error listener runs. The retry
        // count is only reported.
        request.setRetryPolicy(new RetryPolicy() {

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 10000 ms before it fails.
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }
        });

        // The app's one request queue, so no fetch starts worker threads of its own
        RequestQueue queue = VolleyManager.getInstance(context).getRequestQueue();

        // Don't cache this request
        request.setShouldCache(false);

        // Adding to queue
        queue.add(request);
    }

    /* Parse Questions from String */

    public ArrayList<PracticeQuestion> parseQuestions(String jsonquestions) {

        // The whole parse sits in one try block. A JSONException at any item stops the loop, and
        // the questions gathered before it are still returned, so a reply can come back partly
        // parsed.
        ArrayList<PracticeQuestion> questions = new ArrayList<>();
        ArrayList<AnswerOption> answers = new ArrayList<>();

        try {
            JSONObject jsonrootobject = new JSONObject(jsonquestions);
            // The reply must be an object with a practice_question_list array. The getString and
            // getInt calls below throw when their keys are missing.
            JSONArray jsonarray = jsonrootobject.getJSONArray("practice_question_list");

            for (int i = 0; i < jsonarray.length(); i++) {
                // currentQuestion is a field and is replaced by a new object for each array item.
                currentQuestion = new PracticeQuestion();
                currentQuestion.setId(jsonarray.getJSONObject(i).getString("id"));
                currentQuestion.setLectureId(jsonarray.getJSONObject(i).getString("lecture_id"));
                currentQuestion.setQuestion(jsonarray.getJSONObject(i).getString("question"));
                currentQuestion.setExplanation(jsonarray.getJSONObject(i).getString("explanation"));
                currentQuestion.setCorrectAnsId(jsonarray.getJSONObject(i).getInt(
                        "correct_ans_id"));

                JSONArray jsonarray2 = jsonarray.getJSONObject(i).getJSONArray("objective_answers");
                for (int k = 0; k < jsonarray2.length(); k++) {

                    AnswerOption answer = new AnswerOption();
                    answer.setId(jsonarray2.getJSONObject(k).getString("id"));
                    answer.setQuestionId(jsonarray2.getJSONObject(k).getString(
                            "practice_question_id"));
                    // optString does not throw when the key is absent, unlike getString above, so
                    // a missing answer text or right_answer flag does not stop the parse.
                    answer.setAnswer(jsonarray2.getJSONObject(k)
                            .optString("answer"));
                    answer.setRightAnswer(jsonarray2.getJSONObject(k)
                            .optString("right_answer"));
                    answers.add(answer);
                }

                currentQuestion.setAnswers(answers);

                questions.add(currentQuestion);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return questions;

    }

    /**
     * The header removed when the solution was revealed is added back first, even when the end
     * dialog follows.
     */
    public void nextQuestion() {
        addQuestionHeader();

        // Advances only while a later question exists. With 5 questions, questionIndex 0..3 moves on,
        // and at 4 the end dialog is shown.
        if (AppFlags.questionIndex < questions.size() - 1) {
            questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";

            AppFlags.questionIndex++;
            // The index is already advanced, so this row is the next question.
            currentQuestionList = db.getPracticeQuestionById(questions.get(AppFlags.questionIndex).getPracticeTestId());

            // If no row is found, the index has still moved on, but the screen, state and
            // selection stay as they were.
            if (currentQuestionList.size() > 0) {
                // The new question is drawn 300 ms later. By then the index has already moved.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The drawing is sent back to the UI thread through the hosting activity,
                        // because it touches views.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                questionHtml = currentQuestionList.get(0).getQuestion();
                                // The stored answer position of the new question becomes
                                // correctAnswerId, which submitAnswer later saves.
                                correctAnswerId = currentQuestionList.get(0).getUserAnsPosition();

                                // questionNumber is advanced together with questionIndex, so
                                // the shown number stays questionIndex + 1 after a reset.
                                AppFlags.questionNumber++;
                                serialNoView.setText("(" + AppFlags.questionNumber + ")");
                                questionHtml = "<html><head>" + questionHtml + "</head></html>";
                                loadQuestionHtml();

                                // Clearing the choice and the state makes the button ask for a new
                                // answer before this question's solution can be shown.
                                selectedAnswer = 0;
                                state = 0;
                                options = db.getPracticeAnswersForQuestion(currentQuestionList.get(0).getId());
                                PracticeAnswerAdapter adapter = new PracticeAnswerAdapter(options, context);
                                questionListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }

                        });
                    }
                }, 300);


            }

        } else {
            // At the last question the index is left unchanged and the session ends through the
            // dialog.
            showNoMoreQuestionsDialog("No More Questions!");
        }

    }

    // Show Solution
    public void showSolution() {

        // This call must come first. It points questionWebView and serialNoView at the new
        // solution header, so the loads below fill the solution list and not the question list.
        addSolutionViews();

        // Question and options are read by the entry's getId() at the current index.
        // solutionQuestions must have at least one row, or get(0) below throws.
        solutionQuestions = db.getPracticeQuestions(questions.get(AppFlags.questionIndex).getId());
        solutionOptions = db.getPracticeAnswers(questions.get(AppFlags.questionIndex).getId());

        questionHtml = solutionQuestions.get(0).getQuestion();
        questionWebView.getSettings().setJavaScriptEnabled(true);
        serialNoView.setText("(" + AppFlags.questionNumber + ")");
        questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";
        loadQuestionHtml();

        // The explanation, trimmed and wrapped like the question, is shown in the footer's web
        // view under the answer list.
        solutionHtml = solutionQuestions.get(0).getExplanation();
        solutionWebView.getSettings().setJavaScriptEnabled(true);
        solutionHtml = "<html><head>" + solutionHtml.trim() + "</head></html>";
        solutionWebView.loadDataWithBaseURL(null, solutionHtml, "text/html", "utf-8",
                null);

    }

    /**
     * Inflates a new header from the question header layout and a new footer with the explanation
     * web view on every call. Both are kept in fields so that removeSolutionViews can detach
     * exactly these views.
     */
    public void addSolutionViews() {
        questionListView.setVisibility(View.GONE);
        solutionHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.anslist_header, null);

        solutionFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(
                R.layout.solution_footer, null);
        solutionWebView = (WebView) solutionFooter.findViewById(R.id.sol_que);
        questionWebView = (WebView) solutionHeader.findViewById(R.id.T_que);
        serialNoView = (TextView) solutionHeader.findViewById(R.id.s_no);
        solutionListView.addHeaderView(solutionHeader);
        solutionListView.addFooterView(solutionFooter);

        // Same delayed layout refresh as in addQuestionHeader, here for the solution header's web
        // view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams params = questionWebView.getLayoutParams();
                questionWebView.setLayoutParams(params);
            }
        }, 1000);
    }

    /**
     * Detaches only the header and footer added most recently. Views from earlier calls would stay
     * if add were called twice without a remove.
     */
    public void removeSolutionViews() {
        solutionListView.removeHeaderView(solutionHeader);
        solutionListView.removeFooterView(solutionFooter);

    }

    public void removeQuestionHeader() {

        questionListView.removeHeaderView(questionHeaderView);

    }

    /**
     * The dialog cannot be cancelled by the back key or by an outside touch, so only Yes or No
     * closes it.
     */
    public void showEndPracticeDialog(final String msg) {
        final Activity activity = (Activity) context;
        final Dialog dialog = new Dialog(context);
        int dialogwidth;
        int screenwidth;

        screenwidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The dialog is 20 pixels narrower than the display. For example, a 1080-pixel-wide screen
        // gives a 1060-pixel dialog.
        dialogwidth = screenwidth - 20;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.end_practice);
        dialog.getWindow().setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The dialog is shown before its views are looked up, because findViewById on a Dialog
        // relies on its content having been created.
        dialog.show();
        TextView msgtext = (TextView) dialog.findViewById(R.id.msg_text);
        LinearLayout yes = (LinearLayout) dialog.findViewById(R.id.yes);

        LinearLayout no = (LinearLayout) dialog.findViewById(R.id.no);

        msgtext.setText(msg);

        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Resetting before leaving makes the next session start at index 0 and number 1.
                resetProgress();
                // Screen 2 is opened through MainActivity, with the counters already back at the
                // start.
                MainActivity.showFragment(2, null);

            }

        });

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }

        });

    }

    /**
     * Same layout and sizing as the end dialog, but with a single OK button. It is reached when
     * the server has no questions or when the last question is passed.
     */
    public void showNoMoreQuestionsDialog(final String msg) {
        final Activity activity = (Activity) context;
        final Dialog dialog = new Dialog(context);
        int dialogwidth;
        int screenwidth;

        screenwidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        dialogwidth = screenwidth - 20;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.more_questionsdialog);
        dialog.getWindow().setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
        TextView msgtext = (TextView) dialog.findViewById(R.id.msg_text);
        LinearLayout okButton = (LinearLayout) dialog.findViewById(R.id.ok_button);

        msgtext.setText(msg);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The counters are reset, the stored fragment is removed, and the pending
                // transaction runs at once, so the removal is finished before screen 0 is shown.
                resetProgress();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ftrans = fm.beginTransaction();
                ftrans.remove(instance);
                ftrans.commit();
                fm.executePendingTransactions();

                MainActivity.showFragment(0, null);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Looks up the two lists and the button, sets up the activity chrome, clears the lists,
        // opens the database, starts the fetch, and wires the end and next buttons.
        rootView = inflater.inflate(R.layout.prcatice, container, false);
        endPracticeButton = (TextView) rootView.findViewById(R.id.end_test);

        questionListView = (ListView) rootView.findViewById(R.id.p_quelist);
        solutionListView = (ListView) rootView.findViewById(R.id.sol_list);
        nextFab = (FloatingActionButton) rootView
                .findViewById(R.id.next_fab);

        FragmentActivity activity = getActivity();
        mainActivity = (MainActivity) activity;
        // Replaces any context from newInstance with the activity, so later Activity casts and
        // toasts use a live activity.
        context = activity;
        // The back button and toolbar handlers below go to screen 2 without calling resetProgress,
        // so questionIndex and questionNumber keep their values.
        MainActivity.showHeader(activity);
        MainActivity.setHeaderTitle(context, "Practice");
        MainActivity.clearNavigationIcon(context);
        MainActivity.lockDrawer(context);
        mainActivity.setFullScreen();

        MainActivity.showBackButton(context);
        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MainActivity.showFragment(2, null);
            }
        });
        MainActivity.hideSignout(context);

        // The lists are emptied each time the view is created. questions and options are static,
        // so this also clears what the static methods see.
        serverQuestions = new ArrayList<>();
        localQuestions = new ArrayList<>();
        questions = new ArrayList<>();
        currentQuestionList = new ArrayList<>();
        solutionQuestions = new ArrayList<>();
        solutionOptions = new ArrayList<>();
        options = new ArrayList<>();

        MainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(2, null);
            }
        });

        // The helper must exist before fetchQuestions, because the response listener writes
        // through db.
        db = new DatabaseHelper(context);

        // The request is asynchronous. The header and first question appear only when onResponse
        // runs.
        fetchQuestions();

        endPracticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndPracticeDialog("End Practice Session?");
            }
        });

        nextFab.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                // In state 0, the button only shows a reminder when nothing is chosen. With a
                // choice made it does nothing, and the state does not change here.
                if (state == 0) {
                    if (selectedAnswer == 0) {
                        Toast.makeText(context, "Please Select one option",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (state == 1) {
                    // The icon and tint switch to mark solution mode, and state 2 restores the
                    // forward icon and dark tint.
                    nextFab.setImageResource(R.drawable.icn_back);
                    nextFab.setBackgroundTintList(ColorStateList.valueOf
                            (Color.parseColor("#e25d30")));
                    removeQuestionHeader();
                    // Counts the correct answers for the current question. Exactly 1 selects
                    // CorrectSolutionAdapter, and any other count, 0 or 2 and up, selects
                    // CorrectIncorrectSolutionAdapter.
                    correctAnswerCount = db.countCorrectPracticeAnswers(questions.get(AppFlags.questionIndex).getId());

                    if (correctAnswerCount == 1) {
                        solutionListView.setVisibility(View.VISIBLE);
                        showSolution();
                        CorrectSolutionAdapter adapter = new CorrectSolutionAdapter(solutionOptions,
                                context, solutionQuestions);
                        solutionListView.setAdapter(adapter);
                        // With the solution shown, the next press saves the answer and advances.
                        state = 2;
                    } else {
                        solutionListView.setVisibility(View.VISIBLE);
                        showSolution();
                        CorrectIncorrectSolutionAdapter adapter = new CorrectIncorrectSolutionAdapter(solutionOptions, context, solutionQuestions);
                        solutionListView.setAdapter(adapter);
                        state = 2;
                    }

                } else if (state == 2) {

                    // Order matters: the solution views come off, the answer is saved at the
                    // current questionIndex, and only then does nextQuestion advance and re-add the
                    // question header.
                    removeSolutionViews();
                    solutionListView.setVisibility(View.GONE);
                    submitAnswer();
                    nextFab.setImageResource(R.drawable.icn_right_practice);
                    nextFab.setBackgroundTintList(ColorStateList.valueOf
                            (Color.parseColor("#454545")));
                    nextQuestion();
                }

            }
        });
        return rootView;
    }
}
