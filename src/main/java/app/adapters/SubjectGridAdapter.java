/*
 * Builds a grid of subjects, each cell showing a tinted circular background, an image fetched by
 * Picasso from the subject's URL, and the subject name. Cells are inflated from subjectgrid_custom
 * only when no recycled view is given, and their views are kept in a holder stored as the view's
 * tag.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.models.Subject;
import ellarel.atoz_mentors.R;

public class SubjectGridAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    View currentView;
    ArrayList<Subject> subjects;
    SubjectHolder holder;

    public SubjectGridAdapter(ArrayList<Subject> subjects, Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.subjects = subjects;
    }

    public class SubjectHolder{
        LinearLayout subjectLiner;
        ImageView subjectImage;
        TextView subjectName;
    }

    @Override
    public int getCount() {
        return subjects.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        currentView = view;
        if(view == null){
            currentView = inflater.inflate(R.layout.subjectgrid_custom,viewGroup,false);
            holder = new SubjectHolder();
            holder.subjectLiner = (LinearLayout) currentView.findViewById(R.id.subject_liner);
            holder.subjectImage = (ImageView) currentView.findViewById(R.id.subject_image);
            holder.subjectName = (TextView) currentView.findViewById(R.id.subject_name);
            currentView.setTag(holder);
        }
        else
            holder = (SubjectHolder) view.getTag();
        // The background is set again on each bind before tinting, so a recycled cell is tinted
        // for the subject it now shows.
        holder.subjectLiner.setBackgroundResource(R.drawable.circular_bkgrnd_white);
        // SRC_ATOP paints the subject's color only over the drawable's drawn pixels, which keeps
        // the circular shape; parseColor throws on a string it cannot read.
        holder.subjectLiner.getBackground().setColorFilter(Color.parseColor(subjects.get(position).getColor()), PorterDuff.Mode.SRC_ATOP);
        String imageUrl = subjects.get(position).getSubjectImage();
        // Picasso loads the image asynchronously and, when an ImageView is reused, replaces the
        // request made for the cell's earlier subject.
        Picasso.with(context).load(imageUrl).into(holder.subjectImage);
        holder.subjectName.setText(subjects.get(position).getSubjectName());

        return currentView;
    }
}
