/*
 * Feeds a RecyclerView grid of question numbers, one cell per AnswerItem, with each number colored
 * by that item's color string. Tapping a cell calls TestFragment.showQuestion with the cell's
 * zero-based position, so the grid's order has to match the order TestFragment uses for its
 * questions.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.course.TestFragment;

import java.util.ArrayList;

import app.models.AnswerItem;
import ellarel.atoz_mentors.R;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridHolder>{
    Context context;
    ArrayList<AnswerItem> items = new ArrayList<AnswerItem>();

    public class GridHolder extends RecyclerView.ViewHolder{
        TextView numberText;
        LinearLayout container;

        public GridHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.queno_ani);
            container = (LinearLayout) itemView.findViewById(R.id.que_liner);

        }
    }

    public GridAdapter(Context context, ArrayList<AnswerItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GridHolder holder, final int position) {
        // Shows the number one-based, so position 0 reads 1.
        holder.numberText.setText(position+1+"");
        AnswerItem item = items.get(position);
        // Color.parseColor throws IllegalArgumentException if getColor returns a string it cannot
        // parse, for example one without a leading #.
        holder.numberText.setTextColor(Color.parseColor(item.getColor()));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestFragment.showQuestion(position);
            }
        });
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridlayout_animation, parent, false);
        return new GridHolder(v);
    }
}
