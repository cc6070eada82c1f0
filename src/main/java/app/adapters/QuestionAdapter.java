/*
 * Lists test questions for review, showing each question's serial number, its HTML text in a
 * WebView and the letter of its correct option. For every row it reloads that question's options
 * from DatabaseHelper.getTestAnswers and hands them to updateAnswerLetter, which turns the correct
 * option id into a letter. The solution button opens fragment 9 with the question id and a status
 * of "correct". The shared fields solutions, answerLetter and holder are rewritten on each getView
 * call, so their values belong only to the row bound last.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.database.DatabaseHelper;
import app.models.AnswerOption;
import app.models.Question;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

public class QuestionAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    View currentView;
    ArrayList<Question> questions;
    QuestionHolder holder;
    int startNumber = 1;
    String html,chapterName;
    /**
     * Letter set by the latest updateAnswerLetter call and read straight after it in getView.
     */
    String answerLetter;
    ArrayList<AnswerOption> solutions;
    DatabaseHelper dbHelper;
    /**
     * One-based index of the last matching option.
     */
    int answerPosition;

    public QuestionAdapter(ArrayList<Question> questions, Context context, String chapterName) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.questions = questions;
        this.chapterName = chapterName;
        solutions = new ArrayList<AnswerOption>();
        dbHelper = new DatabaseHelper(context);
    }

    public class QuestionHolder{
        TextView numberText, yourAnswerText, correctAnswerText, solutionButton;
        WebView questionView;
        LinearLayout yourAnswerLayout;
    }
    @Override
    public int getCount() {
        return questions.size();
    }
    @Override
    public Object getItem(int i) {
        return i;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        currentView = view;
        if(view == null){
            currentView = inflater.inflate(R.layout.sample_layout,viewGroup,false);
            holder = new QuestionHolder();
            holder.numberText = (TextView) currentView.findViewById(R.id.s_no);
            holder.yourAnswerText = (TextView) currentView.findViewById(R.id.your_ans);
            holder.correctAnswerText = (TextView) currentView.findViewById(R.id.correct_ans);
            holder.solutionButton = (TextView) currentView.findViewById(R.id.sol_btn);
            holder.questionView = (WebView) currentView.findViewById(R.id.T_que);
            holder.yourAnswerLayout = (LinearLayout) currentView.findViewById(R.id.your_ans_liner);
            currentView.setTag(holder);
        }
        else
            holder = (QuestionHolder) view.getTag();
        // Serial number from the model with a trailing dot, e.g. 5 is shown as "5.".
        holder.numberText.setText(questions.get(position).getSerialNo() +".");
        html = questions.get(position).getQuestion();
        // A null question string would throw here on trim.
        html = "<html><head>"+ html.trim()+"</head></html>";
        // With a null base URL the page is loaded as about:blank, so relative links and images in
        // the markup have nothing to resolve against.
        holder.questionView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // The options must be loaded before updateAnswerLetter runs, because it searches this
        // list; the query runs again for every bound row.
        solutions = dbHelper.getTestAnswers(questions.get(position).getId());

        // The your-answer area is hidden on every row, so only the correct letter is shown.
        holder.yourAnswerLayout.setVisibility(View.GONE);
        updateAnswerLetter(questions.get(position).getCorrectAnsId());
        holder.correctAnswerText.setText(answerLetter);
        holder.solutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The keys que_id and status are what fragment 9 receives in its bundle.
                bundle.putString("que_id", questions.get(position).getId());
                bundle.putString("status", "correct");
                MainActivity.showFragment(9,bundle);
            }
        });
        return currentView;
    }

    // Maps the 1-based position of the matching option to its letter A-D
    private void updateAnswerLetter(int answer) {
        // The option id is compared with the answer number as a string, so answer 3 matches id
        // "3". If that option is second in the list, the letter is B. With no match, or a match
        // past the fourth option, there is no letter.
        answerLetter = "";
        for(int i = 0; i < solutions.size(); i++){
            if(solutions.get(i).getId().equals(String.valueOf(answer))){
                answerPosition = i+1;
                switch (answerPosition){
                    case 1:
                        answerLetter = "A";
                        break;
                    case 2:
                        answerLetter = "B";
                        break;
                    case 3:
                        answerLetter = "C";
                        break;
                    case 4:
                        answerLetter = "D";
                        break;
                }
            }
        }
    }
}
