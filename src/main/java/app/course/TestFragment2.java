package app.course;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.database.DatabaseHelper;
import app.session.ApiEndpoints;
import app.session.AppFlags;

import app.models.AnswerOption;
import app.models.Question;

import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

public class TestFragment2 extends Fragment {

    public static Fragment currentFragment;
    public static androidx.fragment.app.FragmentManager fragmentManager;
    public static Context context;
    com.google.android.material.floatingactionbutton.FloatingActionButton floatingButton;
    static String testName, instruction, testId;
    TextView subNameView, timeView, noQuestionsView;
    static String timeText;
    String currentQuestionId;
    DatabaseHelper database;
    ArrayList<Question> questions, localQuestions, savedQuestions;
    WebView instructionWebView;
    static ProgressDialog progressDialog;
    MainActivity mainActivity;
    static int testDuration;
    long durationMillis;
    Question currentQuestion;
    boolean found;


    public static Fragment newInstance(Context ctx, androidx.fragment.app.FragmentManager fm, Bundle bundle) {
        context = ctx;
        fragmentManager = fm;
        currentFragment = new TestFragment2();
        testName = bundle.getString("test_name");
        testDuration = bundle.getInt("test_duration");
        instruction = bundle.getString("instruction");
        testId = bundle.getString("test_id");
        return currentFragment;
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void loadQuestions() {

        StringRequest dataRequest = new StringRequest(Request.Method.POST, ApiEndpoints.questionsByTestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        questions = parseQuestions(response);
                        // An answer without a readable question list changes nothing stored
                        if (questions == null) {
                            Toast.makeText(context, "Questions could not be loaded", Toast.LENGTH_SHORT).show();
                            dismissProgress();
                            return;
                        }

                        String listTestId = testId;
                        localQuestions = database.getQuestionsForTest(listTestId);

                        // Remove stored questions that are no longer in the server list
                        for (int i = 0; i < localQuestions.size(); i++) {
                            found = false;
                            for (int j = 0; j < questions.size(); j++) {
                                if (localQuestions.get(i).getId().equals(questions.get(j).getId())) {
                                    found = true;
                                }
                            }
                            if (found == false) {
                                String questionId = localQuestions.get(i).getId();
                                database.deleteTestQuestion(questionId);
                            }
                        }

                        for (int i = 0; i < questions.size(); i++) {
                            if (database.countTestQuestionsByQue(questions.get(i).getId()) == 0) {

                                currentQuestionId = questions.get(i).getId();
                                String testId = questions.get(i).getTestId();
                                String courseId = questions.get(i).getCourseId();
                                String subjectId = questions.get(i).getSubjectId();
                                String chapterId = questions.get(i).getChapterId();
                                String lectureId = questions.get(i).getLectureId();
                                String testType = questions.get(i).getTestType();
                                int serialNo = questions.get(i).getSerialNo();
                                String questionText = questions.get(i).getQuestion();
                                String explanation = questions.get(i).getExplanation();
                                int correctAnsId = questions.get(i).getCorrectAnsId();


                                database.insertTestQuestion( currentQuestionId,  testId,  courseId,  subjectId,  chapterId,  lectureId,  testType,  serialNo,  questionText,  explanation,  correctAnsId);
                            } else {

                                currentQuestionId = questions.get(i).getId();
                                String testId = questions.get(i).getTestId();
                                String courseId = questions.get(i).getCourseId();
                                String subjectId = questions.get(i).getSubjectId();
                                String chapterId = questions.get(i).getChapterId();
                                String lectureId = questions.get(i).getLectureId();
                                String testType = questions.get(i).getTestType();
                                int serialNo = questions.get(i).getSerialNo();
                                String questionText = questions.get(i).getQuestion();
                                String explanation = questions.get(i).getExplanation();
                                int correctAnsId = questions.get(i).getCorrectAnsId();


                                database.updateTestQuestion( currentQuestionId,  testId,  courseId,  subjectId,  chapterId,  lectureId,  testType,  serialNo,  questionText,  explanation,  correctAnsId);
                            }
                            database.deleteTestAnswers(currentQuestionId);

                                for (int l = 0; l < currentQuestion.getAnswers().size(); l++) {
                                    if (database.countTestAnswers(currentQuestion.getAnswers().get(l).getId()) == 0) {

                                        String answerId = currentQuestion.getAnswers().get(l).getId();
                                        String questionId = currentQuestion.getAnswers().get(l).getQuestionId();
                                        String answerText = currentQuestion.getAnswers().get(l).getAnswer();
                                        String rightAnswer = currentQuestion.getAnswers().get(l).getRightAnswer();

                                        database.insertTestAnswer(answerId, questionId, answerText, rightAnswer);
                                    } else {

                                        String answerId = currentQuestion.getAnswers().get(l).getId();
                                        String questionId = currentQuestion.getAnswers().get(l).getQuestionId();
                                        String answerText = currentQuestion.getAnswers().get(l).getAnswer();
                                        String rightAnswer = currentQuestion.getAnswers().get(l).getRightAnswer();

                                        database.updateTestAnswer(answerId, questionId, answerText, rightAnswer);
                                    }
                                }

                        }

                        noQuestionsView.setText(questions.size() + "");

                        dismissProgress();
                        // Renumber the stored questions of this test in order
                        savedQuestions = database.getQuestionLocalIds(listTestId);
                        int num = 1;
                        for (int i = 0; i < savedQuestions.size(); i++) {
                            database.updateQuestionNumber(num, savedQuestions.get(i).getLocalId());
                            num++;

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("test_id", testId);

                return params;
            }
        };

        dataRequest.setRetryPolicy(new RetryPolicy() {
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
        });
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        dataRequest.setShouldCache(false);
        requestQueue.add(dataRequest);
    }






    public ArrayList<Question> parseQuestions(String response) {
        ArrayList<Question> parsedQuestions = new ArrayList<>();
        // One answer list is shared by all parsed questions
        ArrayList<AnswerOption> answerList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("test_question_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                currentQuestion = new Question();

                currentQuestion.setId(jsonArray.getJSONObject(i).getString("id"));
                currentQuestion.setTestId(jsonArray.getJSONObject(i).getString("test_id"));
                currentQuestion.setCourseId(jsonArray.getJSONObject(i).getString("course_id"));
                currentQuestion.setSubjectId(jsonArray.getJSONObject(i).getString("subject_id"));
                currentQuestion.setChapterId(jsonArray.getJSONObject(i).getString("chapter_id"));
                currentQuestion.setLectureId(jsonArray.getJSONObject(i).getString("lecture_id"));
                currentQuestion.setQuestion(jsonArray.getJSONObject(i).getString("question"));
                currentQuestion.setTestType(jsonArray.getJSONObject(i).getString("test_type"));
                currentQuestion.setSerialNo(jsonArray.getJSONObject(i).getInt("serial_no"));
                currentQuestion.setExplanation(jsonArray.getJSONObject(i).getString("explanation"));
                currentQuestion.setCorrectAnsId(jsonArray.getJSONObject(i).getInt("correct_ans_id"));
                currentQuestion.setColor("#000000");

                JSONArray answersArray = jsonArray.getJSONObject(i).getJSONArray("objective_answers");
                for (int j = 0; j < answersArray.length(); j++) {
                    AnswerOption answer = new AnswerOption();

                    answer.setId(answersArray.getJSONObject(j).getString("id"));
                    answer.setQuestionId(answersArray.getJSONObject(j).getString("question_id"));
                    answer.setAnswer(answersArray.getJSONObject(j).optString("answer"));
                    answer.setRightAnswer(answersArray.getJSONObject(j).optString("right_answer"));
                    answerList.add(answer);
                }
                currentQuestion.setAnswers(answerList);
                parsedQuestions.add(currentQuestion);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            return null;
        }
        return parsedQuestions;
    }

    public String formatTime(long millis) {

        String output = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return output;

    }

    public void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Please Wait......");
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.floating_btn, container, false);
        context = getActivity();
        subNameView = view.findViewById(R.id.sub_name);
        noQuestionsView = view.findViewById(R.id.no_questions);
        timeView = view.findViewById(R.id.time);
        instructionWebView = view.findViewById(R.id.instruction_webview);

        floatingButton = view.findViewById(R.id.fab);

        mainActivity = (MainActivity) context;

        MainActivity.setHeaderTitle(context, "Test Instructions");
        MainActivity.lockDrawer(context);
        mainActivity.setFullScreen();
        MainActivity.hideSignout(context);
        MainActivity.showBackButton(context);
        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(0, null);
            }
        });


        database = new DatabaseHelper(context);
        questions = new ArrayList<>();
        localQuestions = new ArrayList<>();
        savedQuestions = new ArrayList<>();

        loadQuestions();

        showProgress();

        subNameView.setText(testName);
        timeText = String.valueOf(testDuration * 60000);
        durationMillis = Long.parseLong(timeText);
        timeText = formatTime(durationMillis);
        timeView.setText(timeText + "");

        instructionWebView.getSettings().setJavaScriptEnabled(true);
        instructionWebView.loadData(instruction, "text/html", "UTF-8");

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("test_id", testId);
                bundle.putString("test_name", testName);
                AppFlags.questionIndex = 0;

                AppFlags.questionNumber = 1;
                TestFragment.selectedOption = 0;
                TestFragment.selectedAnswerId = -1;
                MainActivity.showFragment(4, bundle);
            }
        });

        return view;

    }
}
