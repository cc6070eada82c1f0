/*
 * Shows the result of a finished test and records it. onCreateView reads the test ids kept by
 * PrefsManager and asks DatabaseHelper for correct, wrong and unanswered questions to label three
 * tabs. It then stores the totals as the user's result and attempt rows, packs each answer into a
 * JSON array, and posts everything through submitResult. submitResult reads the count fields,
 * testId and answerList that onCreateView fills, so it must be called after they are set. The
 * pager adapter uses the static FragmentManager stored by newInstance, so newInstance has to run
 * before the view is built.
 */
package app.course;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

import app.adapters.TabPagerAdapter;
import app.database.DatabaseHelper;
import app.session.ApiEndpoints;
import app.session.PrefsManager;
import app.models.Answer;
import app.models.Question;

import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

/**
 * Registered as its own tab listener, so a tapped tab moves the pager to the page at the same
 * position.
 */
public class ResultFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ImageView tabBackground;
    TextView scoreView;
    LinearLayout resultLayout;
    /**
     * Created in onCreateView and added at positions 0, 1 and 2, matching the three pager pages.
     */
    TabLayout.Tab correctTab,incorrectTab,unansweredTab;
    /**
     * Filled in onCreateView from DatabaseHelper and read later by the request parameters in
     * submitResult.
     */
    int totalQuestions,correctCount,wrongCount,attemptedQuestions, unansweredCount;
    ArrayList<Answer> answers;
    /**
     * Built before submitResult is called; if a JSONException stops the loop, only the entries put
     * so far are sent.
     */
    JSONArray answerList;
    String previousTestId = "";
    int attemptCount;
    /**
     * Not changed in this class, so a first attempt is stored as 1 and any later attempt as
     * attemptNumber + 1, that is 2.
     */
    int attemptNumber = 1;
    DatabaseHelper dbHelper;
    int savedCount;
    ArrayList<Question> incorrectList;
    ArrayList<Question> unansweredList;
    MainActivity mainActivity = (MainActivity) context;
    /**
     * Static fields are shared by every instance and set in newInstance; context is replaced with
     * the hosting activity in onCreateView.
     */
    public static Fragment instance;
    public static FragmentManager fragmentManager;
    public static Context context;

    /**
     * Static and set from PrefsManager.getTestResultId in onCreateView; the request parameters
     * read its value at send time.
     */
    static String testId;


    public ResultFragment() {
        totalQuestions = 0;
        wrongCount = 0;
        attemptCount = 0;
    }

    /**
     * The Bundle is not read; each call replaces the stored instance, context and manager.
     */
    public static Fragment newInstance(Context ctx, FragmentManager fragmentManagers, Bundle b) {
        context = ctx;
        fragmentManager = fragmentManagers;
        instance = new ResultFragment();
        return instance;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_main_tabpager, container, false);
        context = getActivity();
        tabBackground = rootView.findViewById(R.id.tabBg);
        toolbar = rootView.findViewById(R.id.toolbar);
        scoreView = rootView.findViewById(R.id.score);
        resultLayout = rootView.findViewById(R.id.result);

        MainActivity.hideHeader(context);
        setupToolbar();
        MainActivity.showBackButton(context);


        testId= PrefsManager.getTestResultId(context);

        dbHelper = new DatabaseHelper(context);
        // The correct tab label below reads this count back from scoreView, so setText has to run
        // before that label is built.
        scoreView.setText(dbHelper.countCorrectQuestions(PrefsManager.getTestResultId(context))+"");
        PrefsManager.saveTestResultId(context,PrefsManager.getTestResultId(context));
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.detail_tabs);

        correctTab = tabLayout.newTab();
        incorrectTab = tabLayout.newTab();
        unansweredTab = tabLayout.newTab();



        // Their sizes become the counts shown on the incorrect and unanswered tab labels.
        incorrectList = dbHelper.getWrongQuestions(PrefsManager.getTestResultId(context));
        unansweredList = dbHelper.getUnansweredQuestions(PrefsManager.getTestResultId(context));

        // Html.fromHtml renders the label on two lines, e.g. Correct above (7) when the stored
        // correct count is 7.
        String correctStr = "<span>Correct</span>"+
                "<br><span><center>(" + scoreView.getText().toString()+")</center></span>";
        correctTab.setText(Html.fromHtml(correctStr));

        String incorrectStr = "<span>InCorrect</span>"+
                "<br><span><center>(" + incorrectList.size()+")</center></span>";
        incorrectTab.setText(Html.fromHtml(incorrectStr));
        String unansweredStr = "<span>UnAnswered</span>"+
                "<br><span><center>(" + unansweredList.size()+")</center></span>";
        unansweredTab.setText(Html.fromHtml(unansweredStr));

        // The totals stored and submitted are looked up by PrefsManager.getTestId, while the
        // labels above use getTestResultId.
        totalQuestions = dbHelper.countQuestionsByTest(PrefsManager.getTestId(context));
        correctCount = dbHelper.countCorrectQuestions(PrefsManager.getTestId(context));
        wrongCount = dbHelper.countWrongAnswers(PrefsManager.getTestId(context));
        attemptedQuestions =dbHelper.countAnsweredQuestions(PrefsManager.getTestId(context));
        unansweredCount = dbHelper.countUnansweredQuestions(PrefsManager.getTestId(context));
        answers = dbHelper.getQuestionStatusesByTest(testId);

        // When the test id stored for this user equals the current one, the user's result row is
        // updated; otherwise a new row is inserted.
        previousTestId =  dbHelper.getTestIdForUser(PrefsManager.getUserId(context));
        attemptCount = dbHelper.countUserTestAttempts(testId);

        if(testId.equals(previousTestId)){
            dbHelper.updateUserResult(testId,PrefsManager.getUserId(context),attemptedQuestions,correctCount,totalQuestions,unansweredCount);

        }else{
            dbHelper.insertUserResult(testId,PrefsManager.getUserId(context),attemptedQuestions,correctCount,totalQuestions,unansweredCount);
        }
        // First attempt of this test is inserted, later attempts update the stored one
        if(attemptCount ==0){
            dbHelper.insertUserTestAttempt(testId,PrefsManager.getUserId(context),attemptedQuestions,correctCount,totalQuestions,unansweredCount,attemptNumber);
        }else{
            savedCount = dbHelper.countAttempts(testId);
            dbHelper.updateUserTestAttempt(testId,PrefsManager.getUserId(context),attemptedQuestions,correctCount,totalQuestions,unansweredCount,attemptNumber+1);

        }

        // Each entry holds question_id, user_answer_id and correct_answer_id; putOpt leaves out a
        // key whose value is null.
        try {
            answerList = new JSONArray();
            for (int i = 0; i < answers.size(); i++) {
                JSONObject answer = new JSONObject();
                answer.putOpt("question_id", answers.get(i).getQuestionId());
                answer.putOpt("user_answer_id", answers.get(i).getUserAnswerId());
                answer.putOpt("correct_answer_id",answers.get(i).getCorrectAnswerId());
                answerList.put(answer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // MainActivity.backButton is static, so this listener replaces any listener set on it
        // earlier and returns to fragment 0.
        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(0,null);


            }
        });

        // Placed after answerList and the counts are filled, since getParams reads them when
        // Volley sends the request.
        submitResult();
        // Tabs are placed at fixed positions 0 to 2 so they line up with the pager pages. They
        // must be added before the adapter below is built from getTabCount().
        tabLayout.addTab(correctTab, 0);
        tabLayout.addTab(incorrectTab, 1);
        tabLayout.addTab(unansweredTab, 2);

        // Tapping the result area opens fragment 6, passing the current result test id under
        // test_id.
        resultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("test_id", PrefsManager.getTestResultId(context));
                MainActivity.showFragment(6, b);
            }
        });
        // getTabCount is 3 here, so the adapter offers one page per tab; it uses the manager
        // stored by newInstance, not this fragment's child manager.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(fragmentManager,
                tabLayout.getTabCount());
        viewPager.setAdapter(tabPagerAdapter);
        // The page listener selects the tab for a swiped page and onTabSelected moves the pager
        // for a tapped tab, keeping both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);


        return rootView;
    }

    /**
     * Does nothing when the layout has no toolbar; otherwise its navigation icon returns to
     * fragment 0, as the back button does.
     */
    private void setupToolbar() {
        if (toolbar != null) {
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            activity.setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.icn_back_button);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 MainActivity.showFragment(0, null);
                }
            });
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions equal page indexes because the tabs were added at fixed positions 0 to 2.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    /**
     * Posts the totals as form parameters to ApiEndpoints.submitTestUrl. A new RequestQueue is
     * made on each call and response caching is turned off.
     */
    public  void submitResult() {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.submitTestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // A response without message or status throws JSONException, which is
                            // only printed; the parsed values are not used afterwards.
                            String message = jsonObject.getString("message");
                            String status = jsonObject.getString("status");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error is shown to the user as a short toast with
                        // the error text.
                        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("test_id", testId);
                params.put("user_id", PrefsManager.getUserId(context));
                params.put("total_attempt_question", attemptedQuestions+"");
                params.put("total_correct_answer", correctCount+"");
                params.put("total_question", totalQuestions+"");
                params.put("total_unanswered_question", unansweredCount+"");
                params.put("user_question_answer_list", answerList.toString());

                return params;
            }
        };
        // Each attempt waits 10000 ms, and retry rethrows the error, so Volley gives up after the
        // first failure instead of retrying.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                throw volleyError;
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
