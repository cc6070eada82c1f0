/*
 * Shows one question's worked solution: the question HTML in a list header, the explanation HTML
 * in a list footer, and the answer options in the rows between them. onCreateView reads the
 * question id and status from the arguments, adds the header and footer, loads the question and
 * its options from the local database, and picks the adapter from the status. The WebViews and the
 * serial-number view live in static fields, so addQuestionHeader and addSolutionFooter must run
 * before the code that loads content into them.
 */
package app.course;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.adapters.AnswerAdapter;
import app.adapters.SolutionAdapter;
import app.database.DatabaseHelper;
import app.models.AnswerOption;
import app.models.Question;

import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

public class SolutionFragment extends Fragment {
    public static Fragment instance;
    public static FragmentManager fragmentManager;
    public static Context context;
    static WebView questionWebView, solutionWebView;
    static TextView serialNumberText;
    static String queId, status;
    static ArrayList<AnswerOption> answerList;
    static String questionHtml, solutionHtml;
    ListView listView;
    ArrayList<Question> questions;
    DatabaseHelper dbHelper;
    View view;
    AnswerAdapter incorrectAdapter;
    SolutionAdapter correctAdapter;

    /**
     * bundle, kept as the arguments, must carry "que_id" and "status". A null status throws at
     * status.equals in onCreateView.
     */
    public static Fragment newInstance(Context context, FragmentManager fragmentManager, Bundle bundle) {
        SolutionFragment.context = context;
        SolutionFragment.fragmentManager = fragmentManager;
        instance = new SolutionFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Needs listView to be bound. Binds solutionWebView from the footer, then after 1000 ms copies
     * its layout params onto questionWebView, reading both static fields when the task runs.
     */
    public void addSolutionFooter() {
        LinearLayout footer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.solution_footer, null);
        solutionWebView = footer.findViewById(R.id.sol_que);
        listView.addFooterView(footer);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = solutionWebView.getLayoutParams();
                questionWebView.setLayoutParams(layoutParams);
            }
        }, 1000);
    }

    /**
     * Needs listView to be bound. After 1000 ms it sets questionWebView's own layout params on it
     * again, which asks the view for a fresh layout.
     */
    public void addQuestionHeader() {
        LinearLayout header = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.anslist_header, null);
        questionWebView = header.findViewById(R.id.T_que);
        serialNumberText = header.findViewById(R.id.s_no);
        listView.addHeaderView(header);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = questionWebView.getLayoutParams();
                questionWebView.setLayoutParams(layoutParams);
            }
        }, 1000);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.solution, container, false);
        // Read from the arguments, which the system keeps when it rebuilds the fragment.
        queId = getArguments().getString("que_id");
        status = getArguments().getString("status");
        listView = view.findViewById(R.id.list_solution);
        context = getActivity();
        MainActivity.showBackButton(context);
        MainActivity.setHeaderTitle(context, "Solution");
        MainActivity.showHeader(context);
        MainActivity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.showFragment(8, null);
            }
        });
        // Header and footer are added before setAdapter, the order older ListView versions
        // require.
        addQuestionHeader();
        addSolutionFooter();
        dbHelper = new DatabaseHelper(context);
        questions = dbHelper.getQuestionByQueId(queId);
        // Uses the first row only; an empty result throws IndexOutOfBoundsException here.
        questionHtml = questions.get(0).getQuestion();
        questionWebView.getSettings().setJavaScriptEnabled(true);
        serialNumberText.setText("" + questions.get(0).getSerialNo());
        // The trimmed HTML is wrapped in html and head tags and loaded with no base URL, so
        // relative links have no origin to resolve against.
        questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";
        questionWebView.loadDataWithBaseURL(null, questionHtml, "text/html", "utf-8", null);

        solutionHtml = questions.get(0).getExplanation();
        solutionWebView.getSettings().setJavaScriptEnabled(true);
        solutionHtml = "<html><head>" + solutionHtml.trim() + "</head></html>";
        solutionWebView.loadDataWithBaseURL(null, solutionHtml, "text/html", "utf-8", null);

        answerList = dbHelper.getTestAnswers(queId);

        // Exact, case-sensitive match: "correct" and "Unanswred" use SolutionAdapter, "Incorrect"
        // uses AnswerAdapter, and any other value sets no adapter.
        if (status.equals("correct")) {
            correctAdapter = new SolutionAdapter(answerList, context, questions);
            listView.setAdapter(correctAdapter);
        } else if (status.equals("Incorrect")) {
            incorrectAdapter = new AnswerAdapter(answerList, context, questions);
            listView.setAdapter(incorrectAdapter);
        } else if (status.equals("Unanswred")) {
            correctAdapter = new SolutionAdapter(answerList, context, questions);
            listView.setAdapter(correctAdapter);
        }


        return view;
    }
}
