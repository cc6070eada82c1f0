package app.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapters.UnansweredQuestionAdapter;
import app.database.DatabaseHelper;
import app.session.PrefsManager;
import app.models.Question;

import ellarel.atoz_mentors.R;

import java.util.ArrayList;

public class SkippedAnswerFragment extends Fragment {

    ListView listView;
    ArrayList<Question> answers;
    DatabaseHelper database;
    public Context context;
    String testResultId = "";
    UnansweredQuestionAdapter adapter = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_ansersheet, container, false);
        listView = view.findViewById(R.id.answer_list);
        context = getActivity();
        database = new DatabaseHelper(context);

        testResultId = PrefsManager.getTestResultId(context);
        answers = database.getUnansweredQuestions(testResultId);
        adapter = new UnansweredQuestionAdapter(answers, context);
        listView.setAdapter(adapter);


        return view;
    }
}
