/*
 * Lists a question's answer options, each rendered as HTML in a WebView, and frames each option by
 * outcome. The option whose id matches the first solution's correct answer id gets the correct
 * background. The option matching the user's answer gets the incorrect background, and every other
 * option gets a plain border. getView recomputes both indexes on every call from solutions.get(0),
 * so the solutions list must hold at least one entry. When the user's answer is the correct one,
 * both indexes point to the same row, and the correct background wins because it is checked first.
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
import app.models.PracticeQuestion;
import ellarel.atoz_mentors.R;

public class CorrectIncorrectSolutionAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    SolutionViewHolder viewHolder;
    ArrayList<AnswerOption> answers;
    ArrayList<PracticeQuestion> solutions;
    DatabaseHelper answerRepository;

    View rowView;
    /**
     * Positions in answers of the correct option and of the user's option. An id that matches no
     * option leaves the old value in place, which is 0 before any match, so row 0 then takes that
     * background.
     */
    int correctIndex, incorrectIndex;

    public CorrectIncorrectSolutionAdapter(ArrayList<AnswerOption> answers, Context context, ArrayList<PracticeQuestion> solutions) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.solutions = solutions;
        this.answers = answers;
        answerRepository = new DatabaseHelper(this.context);
    }

    /**
     * Scans every option and keeps the last position whose string id equals the number, so id 3
     * matches "3" but not "03".
     */
    private void setCorrectIndex(int id) {
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getId().equals(String.valueOf(id))) {
                correctIndex = i;
            }
        }
    }

    private void setIncorrectIndex(int id) {
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getId().equals(String.valueOf(id))) {
                incorrectIndex = i;
            }
        }
    }

    @Override
    public int getCount() {
        return answers.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        rowView = convertView;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.correct_solution_custom, parent, false);

            viewHolder = new SolutionViewHolder();

            viewHolder.answerView = (WebView) rowView.findViewById(R.id.ans);
            viewHolder.answerLayout = (FrameLayout)rowView.findViewById(R.id.ans_liner);

            rowView.setTag(viewHolder);
        } else {
            // A recycled row carries its holder in its tag, so its views are not looked up again.
            viewHolder = (SolutionViewHolder) convertView.getTag();
        }

        viewHolder.answerView.loadData(answers.get(position).getAnswer(), "text/html", "UTF-8");
        // Both lookups run for each row, though they depend only on solutions.get(0) and not on
        // position.
        setCorrectIndex(solutions.get(0).getCorrectAnsId());
        setIncorrectIndex(solutions.get(0).getUserAns());
        if (position==correctIndex){
            viewHolder.answerLayout.setBackground(context.getResources().getDrawable(R.drawable.correct_liner));
        }else if (position == incorrectIndex){
            viewHolder.answerLayout.setBackground(context.getResources().getDrawable(R.drawable.incorrect_liner));
        }
        else {
            viewHolder.answerLayout.setBackground(context.getResources().getDrawable(R.drawable.border_liner));
        }

        return rowView;
    }

    public class SolutionViewHolder {
        WebView answerView;
        FrameLayout answerLayout;
    }
}
