/*
 * Shows the score of a finished test and records it. onCreateView counts total, correct, wrong,
 * answered and unanswered questions from the local database, works out what share of the answered
 * questions were right, fills the labels and animates a circular progress bar up to that share. It
 * then saves the result and the attempt rows locally, builds a JSON list of each question's chosen
 * and correct answer ids, and calls submitResult, which posts these figures to the submit
 * endpoint. testId comes from the bundle passed to newInstance, while the counts are taken for the
 * test id held in PrefsManager.
 */
package app.course;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import app.database.DatabaseHelper;
import app.models.Answer;
import app.session.ApiEndpoints;
import app.session.PrefsManager;
import app.session.VolleyManager;

import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;
import ellarel.atoz_mentors.Utilities.CircularNetworkImageView;

public class ResultFragment2 extends Fragment {
    public static Fragment instance;
    public static FragmentManager fragmentManager;
    public static Context context;
    TextView obtainedMarksText, totalMarksText, totalQuestionsText, correctText,
            incorrectText, percentageLabel, unansweredText;
    ProgressBar progressBar;
    /**
     * Static and set only by newInstance, so it holds the test id of the latest fragment created.
     */
    static String testId;
    int unansweredCount;
    int attemptedCount;
    DatabaseHelper dbHelper;
    int questionCount, correctCount, incorrectCount;
    int savedCount = 0;
    LinearLayout answerSheetButton;
    /**
     * Stays 1 here; the attempt update passes attemptNumber + 1.
     */
    int attemptNumber = 1;
    int previousAttempt;
    int attemptCount;
    /**
     * Built in onCreateView before submitResult runs; getParams reads it when the request body is
     * made.
     */
    JSONArray answers;
    ArrayList<Answer> questions;
    String percentageText;
    Double percentageValue;
    CircularNetworkImageView profileImage;
    private ImageLoader imageLoader;
    int percentage;
    int totalAnswered = 0;

    /**
     * bundleResult must hold "test_id"; it is read once into the static testId.
     */
    public static Fragment newInstance(Context context, FragmentManager fragmentManager, Bundle bundleResult) {
        ResultFragment2.context = context;
        ResultFragment2.fragmentManager = fragmentManager;
        testId = bundleResult.getString("test_id");
        instance = new ResultFragment2();
        return instance;
    }

    String lastTestId = "";

    /**
     * Posts the counts and the answer list for testId with the stored user id. The reply is parsed
     * for "message" and "status"; a body that is not JSON or lacks either key is only printed.
     */
    public void submitResult() {
        com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApiEndpoints.submitTestUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    String status = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and error statuses show the Volley error text in a
                // toast.
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("test_id", testId);
                params.put("user_id", PrefsManager.getUserId(context));
                params.put("total_attempt_question", "" + attemptedCount);
                params.put("total_correct_answer", "" + correctCount);
                params.put("total_question", "" + questionCount);
                params.put("total_unanswered_question", "" + unansweredCount);
                // The answer list goes as one form field holding the JSON array text.
                params.put("user_question_answer_list", answers.toString());

                return params;
            }
        };
        // Each attempt waits up to 10000 ms; retry rethrows, so a failed post is reported at once
        // and never re-sent.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        request.setRetryPolicy(policy);
        // A new request queue is created per submission, and caching is turned off for this post.
        com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        request.setShouldCache(false);
        queue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.result, container, false);
        obtainedMarksText = (TextView) view.findViewById(R.id.obtain_marks);
        totalMarksText = (TextView) view.findViewById(R.id.total_marks);
        totalQuestionsText = (TextView) view.findViewById(R.id.total_que);
        correctText = (TextView) view.findViewById(R.id.correct_ans);
        incorrectText = (TextView) view.findViewById(R.id.incorrect_ans);
        percentageLabel = (TextView) view.findViewById(R.id.percentage);
        unansweredText = (TextView) view.findViewById(R.id.unanswerd);
        profileImage = view.findViewById(R.id.profile_img);
        answerSheetButton = (LinearLayout) view.findViewById(R.id.ansersheet_btn);

        //progress
        progressBar = view.findViewById(R.id.circularProgressbar_test);
        context = getActivity();
        dbHelper = new DatabaseHelper(context);
        dbHelper = new DatabaseHelper(context);
        String profilePicUrl = PrefsManager.getProfileImage(context);
        // "" and "null" (the service's null, saved at sign-in) mean no picture: the placeholder stays.
        if (!profilePicUrl.equals("") && !profilePicUrl.equals("null")) {
            imageLoader = VolleyManager.getInstance(context).getImageLoader();
            imageLoader.get(profilePicUrl, ImageLoader.getImageListener(profileImage, R.drawable.icn_user_profile, android.R.drawable.ic_dialog_alert));
            profileImage.setImageUrl(profilePicUrl, imageLoader);
        }
        // All five counts use the test id saved in PrefsManager, not the testId from the bundle.
        questionCount = dbHelper.countQuestionsByTest(PrefsManager.getTestId(context));
        correctCount = dbHelper.countCorrectQuestions(PrefsManager.getTestId(context));
        incorrectCount = dbHelper.countWrongAnswers(PrefsManager.getTestId(context));
        attemptedCount = dbHelper.countAnsweredQuestions(PrefsManager.getTestId(context));
        unansweredCount = dbHelper.countUnansweredQuestions(PrefsManager.getTestId(context));

        //progress
        percentageValue = ((double) correctCount / attemptedCount) * 100;
        // fixed symbols so the text can be parsed back as a number in any locale
        DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        percentageText = df.format(percentageValue);
        percentage = (int) Double.parseDouble(percentageText);
        //for progress circle
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, percentage);
        animation.setDuration(3000); // 3 seconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();


        obtainedMarksText.setText("" + correctCount);
        totalMarksText.setText("" + questionCount);
        totalQuestionsText.setText("" + questionCount);
        correctText.setText("" + correctCount);
        incorrectText.setText("" + incorrectCount);
        unansweredText.setText("" + unansweredCount);
        percentageLabel.setText(percentage + "%");

        //set progress
        progressBar.setProgress(percentage);
        MainActivity.showBackButton(context);
        MainActivity.showHeader(context);
        // Question statuses for the bundle's testId; each becomes one entry of the answers list.
        questions = dbHelper.getQuestionStatusesByTest(testId);
        lastTestId = dbHelper.getTestIdForUser(PrefsManager.getUserId(context));
        attemptCount = dbHelper.countUserTestAttempts(testId);
        // If this test is the user's last recorded test its result row is updated, otherwise a new
        // row is inserted.
        if (testId.equals(lastTestId)) {
            dbHelper.updateUserResult(testId, PrefsManager.getUserId(context), attemptedCount, correctCount, questionCount, unansweredCount);
        } else {
            dbHelper.insertUserResult(testId, PrefsManager.getUserId(context), attemptedCount, correctCount, questionCount, unansweredCount);
        }
        // The first attempt inserts a row with attempt number 1; after that the row is updated
        // with attemptNumber + 1, which is 2 since attemptNumber never changes here.
        if (attemptCount == 0) {
            dbHelper.insertUserTestAttempt(testId, PrefsManager.getUserId(context), attemptedCount, correctCount, questionCount, unansweredCount, attemptNumber);
        } else {
            previousAttempt = dbHelper.countAttempts(testId);
            dbHelper.updateUserTestAttempt(testId, PrefsManager.getUserId(context), attemptedCount, correctCount, questionCount, unansweredCount, attemptNumber + 1);
        }
        try {
            answers = new JSONArray();
            // putOpt leaves out a key whose value is null. If a JSONException stops the loop,
            // answers keeps the entries put so far and is still submitted.
            for (int i = 0; i < questions.size(); i++) {
                JSONObject object = new JSONObject();
                object.putOpt("question_id", questions.get(i).getQuestionId());
                object.putOpt("user_answer_id", questions.get(i).getUserAnswerId());
                object.putOpt("correct_answer_id", questions.get(i).getCorrectAnswerId());
                answers.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(0, null);
            }
        });
        // Must follow the answers loop, since getParams calls answers.toString(); the result is
        // submitted each time this view is created.
        submitResult();

        answerSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("test_id", testId);
                // Saves the test id in PrefsManager and opens fragment 8 with the same id in its
                // bundle.
                PrefsManager.saveTestResultId(context, testId);
                MainActivity.showFragment(8, bundle);
            }
        });
        return view;
    }
}
