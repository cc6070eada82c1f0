/*
 * Binds the answer options of one question into a list, rendering each option's HTML in a WebView
 * and giving each row a background that marks it as the correct option, the user's wrong pick, or
 * neither. On every getView call, markCorrect and markIncorrect find those two indexes by
 * comparing option ids with the answer ids stored on the first question. The result is then
 * compared with the row's position. The lists passed to the constructor are read on each bind, so
 * questions must hold at least one entry.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.database.DatabaseHelper;
import app.models.AnswerOption;
import app.models.Question;
import ellarel.atoz_mentors.R;

public class AnswerAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    View currentView;
    ArrayList<Question> questions;
    ArrayList<AnswerOption> solutions;
    AnswerHolder holder;
    /**
     * Index in solutions of the correct option, with incorrectPosition below holding the user's
     * pick; both start at 0 and keep their last value when no option id matches.
     */
    int correctPosition;
    int incorrectPosition;
    DatabaseHelper dbHelper;

    public AnswerAdapter(ArrayList<AnswerOption> solutions, Context context, ArrayList<Question> questions) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.questions = questions;
        this.solutions = solutions;
        dbHelper = new DatabaseHelper(context);
    }

    public class AnswerHolder{
        WebView answerWeb;
        FrameLayout answerLiner;
    }
    @Override
    public int getCount() {
        return solutions.size();
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        currentView = view;
        if(view == null){
            currentView = inflater.inflate(R.layout.correct_solution_custom,viewGroup,false);
            holder = new AnswerHolder();
            holder.answerWeb = (WebView) currentView.findViewById(R.id.ans);
            holder.answerLiner = (FrameLayout) currentView.findViewById(R.id.ans_liner);
            currentView.setTag(holder);
        }
        else
            holder = (AnswerHolder) view.getTag();
        // The option's markup is loaded as-is with the text/html type and UTF-8 encoding.
        holder.answerWeb.loadData(solutions.get(position).getAnswer(),"text/html","UTF-8");
            // The correct option is resolved first and tested first in the branch below, so if the
            // user chose the correct option (say both ids are 7, found at index 2), row 2 gets the
            // correct background, not the incorrect one.
            markCorrect(questions.get(0).getCorrectAnsId());
            markIncorrect(questions.get(0).getUserAns());
            if(position == correctPosition){
                holder.answerLiner.setBackground(context.getResources().getDrawable(R.drawable.correct_liner));
            }
            else if (position == incorrectPosition){
                holder.answerLiner.setBackground(context.getResources().getDrawable(R.drawable.incorrect_liner));
            }
            else {
                holder.answerLiner.setBackground(context.getResources().getDrawable(R.drawable.border_liner));
            }
            return currentView;
            }

    /**
     * Scans every option and keeps the last index whose id string equals the number, e.g. answer
     * 12 matches id "12"; markCorrect below works the same way.
     */
    private void markIncorrect(int answer) {
        for(int i = 0; i < solutions.size(); i++){
            if(solutions.get(i).getId().equals(String.valueOf(answer))){
                incorrectPosition = i;
            }
        }
    }

    private void markCorrect(int answer) {
        for(int i = 0; i < solutions.size(); i++){
            if(solutions.get(i).getId().equals(String.valueOf(answer))){
                correctPosition = i;
            }
        }
    }
}
