/*
 * Renders each answer option's HTML in a WebView row and gives the option whose id equals the
 * first question's correct answer id the correct_liner background, while the others get
 * border_liner. Rows are inflated from correct_solution_custom only when needed and reused through
 * a holder kept as the tag. selectedIndex is recomputed by markSelected on every bind.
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

/**
 * Shows the answer options of one question and highlights the correct one. Only the first entry of
 * questions is read.
 */
public class SolutionAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    View currentView;
    ArrayList<AnswerOption> solutions;
    ArrayList<Question> questions;
    SolutionHolder holder;
    /**
     * Index of the correct option; it is 0 until a match is found and keeps its old value when
     * nothing matches, so with no match row 0 gets the correct background.
     */
    int selectedIndex;
    DatabaseHelper dbHelper;

    public SolutionAdapter(ArrayList<AnswerOption> solutions, Context context, ArrayList<Question> questions) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.questions = questions;
        this.solutions = solutions;
        dbHelper = new DatabaseHelper(context);
    }

    public class SolutionHolder{
        WebView solutionWeb;
        FrameLayout answerLiner;
    }
    @Override
    public int getCount() {
        return solutions.size();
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
            currentView = inflater.inflate(R.layout.correct_solution_custom,viewGroup,false);
            holder = new SolutionHolder();
            holder.solutionWeb = (WebView) currentView.findViewById(R.id.ans);
            holder.answerLiner = (FrameLayout) currentView.findViewById(R.id.ans_liner);
            currentView.setTag(holder);
        }
        else
            holder = (SolutionHolder) view.getTag();
        // The option's markup is loaded as-is with the text/html type and UTF-8 encoding.
        holder.solutionWeb.loadData(solutions.get(position).getAnswer(),"text/html","UTF-8");
        // Recomputed on every bind from questions.get(0), so questions must hold at least one
        // question.
        markSelected(questions.get(0).getCorrectAnsId());
        if(position == selectedIndex){
            holder.answerLiner.setBackground(context.getResources().getDrawable(R.drawable.correct_liner));
        }
        else {
            holder.answerLiner.setBackground(context.getResources().getDrawable(R.drawable.border_liner));
        }
        return currentView;
    }

    /**
     * Compares each option id with the number as a string; if several ids match, the last one
     * wins.
     */
    private void markSelected(int answer) {
        for(int i = 0; i < solutions.size(); i++){
            if(solutions.get(i).getId().equals(String.valueOf(answer))){
                selectedIndex = i;
            }
        }
    }
}
