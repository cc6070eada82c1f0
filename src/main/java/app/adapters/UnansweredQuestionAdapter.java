/*
 * Lists questions without any user answer shown: each row shows the serial number, the question
 * HTML and the letter of the correct option, and the user-answer section is hidden. For each row,
 * getView reads that question's options from DatabaseHelper.getTestAnswers into the shared answers
 * field before setCorrectAnswer searches it. The solution button passes the question id and the
 * status "Unanswred" to MainActivity.showFragment.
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

public class UnansweredQuestionAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<Question> questions;
    Context context;
    int step = 1;
    UnansweredQuestionViewHolder viewHolder;
    ArrayList<AnswerOption> answers;
    DatabaseHelper answerRepository;
    View rowView;
    String correctAnswerLetter;
    /**
     * 1-based position of the correct option. It is not reset, so when no option matches it keeps
     * the value from an earlier row, while correctAnswerLetter is reset to "".
     */
    int correctIndex;
    String questionHtml;

    public UnansweredQuestionAdapter(ArrayList<Question> questions, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.questions = questions;
        answers = new ArrayList<>();
        answerRepository = new DatabaseHelper(this.context);

    }

    // Maps the position of the matching answer to its option letter (A-D)
    private void setCorrectAnswer(int id) {
        // Position i gives letter i+1, from A to D. No match, or a match at a fifth or later
        // position, gives no letter. Ids are compared as strings.
        correctAnswerLetter = "";
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getId().equals(String.valueOf(id))) {
                correctIndex = i + 1;
                switch (correctIndex) {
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

            viewHolder = new UnansweredQuestionViewHolder();

            viewHolder.serialNoView = (TextView) rowView.findViewById(R.id.s_no);
            viewHolder.yourAnswerView = (TextView) rowView.findViewById(R.id.your_ans);
            viewHolder.correctAnswerView = (TextView) rowView.findViewById(R.id.correct_ans);
            viewHolder.solutionButton =(TextView) rowView.findViewById(R.id.sol_btn);
            viewHolder.questionView = (WebView) rowView.findViewById(R.id.T_que);
            viewHolder.yourAnswerLayout = (LinearLayout) rowView.findViewById(R.id.your_ans_liner);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (UnansweredQuestionViewHolder) convertView.getTag();
        }

        // The serial number is shown with a trailing period; for example, 5 becomes "5.".
        viewHolder.serialNoView.setText(questions.get(position).getSerialNo()+".");
        questionHtml = questions.get(position).getQuestion();
        // The trimmed question text is placed inside the head tags of a minimal html document
        // before it is loaded.
        questionHtml = "<html><head>" + questionHtml.trim() + "</head></html>";
        viewHolder.questionView.loadDataWithBaseURL(null, questionHtml, "text/html", "utf-8", null);

        // Each bind reads the database and replaces answers with this question's options, so the
        // lookup below searches the right list.
        answers = answerRepository.getTestAnswers(questions.get(position).getId());
        // Hidden on every bind because this list never shows a user answer; yourAnswerView is
        // found but never given text.
        viewHolder.yourAnswerLayout.setVisibility(View.GONE);
        setCorrectAnswer(questions.get(position).getCorrectAnsId());
        viewHolder.correctAnswerView.setText(correctAnswerLetter);
        // A new listener per bind captures position, so a recycled row opens the solution for the
        // question it now displays.
        viewHolder.solutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("que_id",questions.get(position).getId());
                bundle.putString("status","Unanswred");
                MainActivity.showFragment(9, bundle);
            }
        });
        return rowView;
    }

    /**
     * Cached in each row's tag so that recycled rows skip the findViewById lookups.
     */
    public class UnansweredQuestionViewHolder {
        TextView correctAnswerView, yourAnswerView, serialNoView, solutionButton;
        WebView questionView;
        LinearLayout yourAnswerLayout;
    }
}
