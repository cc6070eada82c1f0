/*
 * Lists questions, one per row, with the serial number, the question HTML, and the option letters
 * (A to D) of the user's answer and of the correct answer. For each row, getView loads that
 * question's options from DatabaseHelper.getTestAnswers into the shared answers field, and then
 * the two letter helpers search that list, so the load must come before them. The solution button
 * sends the question id and the status "Incorrect" to MainActivity.showFragment. Rows are recycled
 * through a view holder kept in the row's tag.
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

public class IncorrectQuestionAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<Question> questions;
    Context context;
    int step = 1;
    QuestionViewHolder viewHolder;
    ArrayList<AnswerOption> answers;
    DatabaseHelper answerRepository;
    View rowView;
    /**
     * Letters and 1-based positions written by the helpers. Each helper resets its letter to ""
     * but not its index, so after a no-match the index keeps the value from an earlier row.
     */
    String correctAnswerLetter, yourAnswerLetter;
    int correctAnswerIndex, yourAnswerIndex;
    String questionHtml;

    public IncorrectQuestionAdapter(ArrayList<Question> questions, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.questions = questions;
        answers = new ArrayList<>();
        answerRepository = new DatabaseHelper(this.context);

    }

    // Maps the position of the matching answer to its option letter (A-D)
    private void setCorrectAnswer(int id) {
        // Position i in answers gives letter i+1, so the first answer is A and the fourth is D. No
        // match, or a match at a fifth or later position, gives no letter. Ids are compared as
        // strings, so id 7 matches answer id "7" but not "07".
        correctAnswerLetter = "";
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getId().equals(String.valueOf(id))) {
                correctAnswerIndex = i + 1;
                switch (correctAnswerIndex) {
                    case 1:
                        correctAnswerLetter = "A";
                        break;
                    case 2:
                        correctAnswerLetter = "B";
                        break;
                    case 3:
                        correctAnswerLetter = "C";
                        break;
                    case 4:
                        correctAnswerLetter = "D";
                        break;
                }
            }
        }
    }
    /**
     * Same mapping as setCorrectAnswer, applied to the user's answer id: a match found second in
     * answers shows "B", and an id that is not found shows an empty string.
     */
    private void setYourAnswer(int answer) {
        yourAnswerLetter = "";
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getId().equals(String.valueOf(answer))) {
                yourAnswerIndex = i + 1;
                switch (yourAnswerIndex) {
                    case 1:
                        yourAnswerLetter = "A";
                        break;
                    case 2:
                        yourAnswerLetter = "B";
                        break;
                    case 3:
                        yourAnswerLetter = "C";
                        break;
                    case 4:
                        yourAnswerLetter = "D";
                        break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return questions.size();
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
            rowView = inflater.inflate(R.layout.sample_layout, parent, false);

            viewHolder = new QuestionViewHolder();

            viewHolder.serialNoView = (TextView) rowView.findViewById(R.id.s_no);
            viewHolder.yourAnswerView = (TextView) rowView.findViewById(R.id.your_ans);
            viewHolder.correctAnswerView = (TextView) rowView.findViewById(R.id.correct_ans);
            viewHolder.solutionButton =(TextView) rowView.findViewById(R.id.sol_btn);
            viewHolder.questionView = (WebView) rowView.findViewById(R.id.T_que);
            viewHolder.yourAnswerLayout = (LinearLayout) rowView.findViewById(R.id.your_ans_liner);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (QuestionViewHolder) convertView.getTag();
        }

        // The serial number gets a trailing period, so 5 is shown as "5.".
        viewHolder.serialNoView.setText(questions.get(position).getSerialNo()+".");

        questionHtml = questions.get(position).getQuestion();
        // The trimmed question text is placed inside the head element of a minimal html document
        // before it is loaded.
        questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";
        viewHolder.questionView.loadDataWithBaseURL(null, questionHtml, "text/html", "utf-8", null);

        // Replaces the shared answers list with this question's options, which the two helpers
        // below read; each row bind triggers a database read.
        answers = answerRepository.getTestAnswers(questions.get(position).getId());
        // The same row layout has this section hidden by UnansweredQuestionAdapter; here it is
        // shown on every bind.
        viewHolder.yourAnswerLayout.setVisibility(View.VISIBLE);
        setYourAnswer(questions.get(position).getUserAns());
        viewHolder.yourAnswerView.setText(yourAnswerLetter);
        setCorrectAnswer(questions.get(position).getCorrectAnsId());
        viewHolder.correctAnswerView.setText(correctAnswerLetter);
        // Each bind installs a new listener that captures this row's position, so a recycled row
        // opens the question it now displays.
        viewHolder.solutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("que_id",questions.get(position).getId());
                bundle.putString("status","Incorrect");
                MainActivity.showFragment(9, bundle);
            }
        });


        return rowView;
    }

    public class QuestionViewHolder {
        TextView correctAnswerView, yourAnswerView, serialNoView, solutionButton;
        WebView questionView;
        LinearLayout yourAnswerLayout;
    }
}
