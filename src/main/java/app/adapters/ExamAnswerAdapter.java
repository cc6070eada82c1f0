/*
 * Shows exam answer options as HTML, each with a checkbox, and keeps at most one box checked by
 * position. A click stores the position, sets the shared answerSelected flag, redraws the list and
 * reports the option id and position to TestFragment.setSelection. The selectedPosition given to
 * the constructor pre-checks a row, and drawing that row also reports it to TestFragment, so a
 * restored selection reaches the fragment without a click.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import app.course.TestFragment;
import app.models.AnswerOption;
import ellarel.atoz_mentors.R;

public class ExamAnswerAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<AnswerOption> answers;
    Context context;
    ExamAnswerViewHolder viewHolder;
    View rowView;
    /**
     * Position of the checked option. A value outside 0 to count-1 leaves every box unchecked and
     * reports nothing to TestFragment.
     */
    private int selectedPosition;
    /**
     * Static, so it is shared by all instances and stays true once any option is clicked; this
     * adapter never resets it.
     */
    public static boolean answerSelected;

    public ExamAnswerAdapter(ArrayList<AnswerOption> answers, Context context, int selectedPosition) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.answers = answers;
        this.selectedPosition = selectedPosition;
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

            viewHolder = new ExamAnswerViewHolder();

            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.cbBox);
            viewHolder.answerView = (WebView) rowView.findViewById(R.id.ans);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ExamAnswerViewHolder) convertView.getTag();
        }
        viewHolder.checkBox.setTag(position);
        viewHolder.answerView.loadData(answers.get(position).getAnswer(), "text/html", "UTF-8");

        if (position == selectedPosition) {
            viewHolder.checkBox.setChecked(true);
            // Runs on every draw of the checked row, so TestFragment can receive the same
            // selection many times as the list scrolls or redraws.
            TestFragment.setSelection(answers.get(selectedPosition).getId(), selectedPosition);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                answerSelected = true;
                selectedPosition = position;
                // Redrawing rebinds every visible row, which clears the box that was checked
                // before.
                notifyDataSetChanged();
                TestFragment.setSelection(answers.get(selectedPosition).getId(), selectedPosition);
            }
        });

        return rowView;
    }

    public class ExamAnswerViewHolder {
        CheckBox checkBox;
        WebView answerView;
    }
}
