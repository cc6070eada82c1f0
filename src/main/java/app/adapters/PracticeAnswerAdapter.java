/*
 * Shows practice answer options as HTML, each with a checkbox, and submits on the first tap. A
 * click records the position, sets the shared answerSelected flag and redraws so only that box is
 * checked. It then restyles PracticeFragment's next button, sets its state to 1, and passes the
 * option id and position to PracticeFragment.setAnswer before calling submitAnswer. Each of these
 * steps uses static members of PracticeFragment, so its next button must exist when an option is
 * tapped.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import app.course.PracticeFragment;
import app.models.AnswerOption;
import ellarel.atoz_mentors.R;

public class PracticeAnswerAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<AnswerOption> answers;
    Context context;
    PracticeAnswerViewHolder viewHolder;
    /**
     * Static and shared across instances; a click sets it to true and this adapter never clears
     * it.
     */
    public static boolean answerSelected;
    View rowView;

    /**
     * -1 matches no position, so all boxes start unchecked.
     */
    private int selectedPosition = -1;

    public PracticeAnswerAdapter(ArrayList<AnswerOption> answers, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.answers = answers;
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
            rowView = inflater.inflate(R.layout.answer_listcustom, parent, false);

            viewHolder = new PracticeAnswerViewHolder();

            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.cbBox);
            viewHolder.answerView = (WebView) rowView.findViewById(R.id.ans);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (PracticeAnswerViewHolder) convertView.getTag();
        }
        viewHolder.checkBox.setTag(position);
        viewHolder.answerView.loadData(answers.get(position).getAnswer(), "text/html", "UTF-8");

        if (position == selectedPosition) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                answerSelected = true;
                selectedPosition = position;
                // Redrawing rebinds every visible row, so the previously checked box is cleared.
                notifyDataSetChanged();
                PracticeFragment.nextFab.setBackground(context.getResources().getDrawable(R.drawable.icn_right_practice));
                PracticeFragment.state = 1;
                PracticeFragment.nextFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#e25d30")));
                // setAnswer runs before submitAnswer, so the chosen id and position are recorded
                // before submission.
                PracticeFragment.setAnswer(answers.get(selectedPosition).getId(), selectedPosition);
                PracticeFragment.submitAnswer();
            }
        });

        return rowView;
    }

    public class PracticeAnswerViewHolder {
        CheckBox checkBox;
        WebView answerView;
    }
}
