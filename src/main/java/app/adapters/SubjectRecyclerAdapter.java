/*
 * Drives a RecyclerView whose first row is a fixed "ALL" header and whose other rows each show one
 * subject, so each adapter position is one ahead of its index in subjects. getItemViewType returns
 * 0 for the header and 1 for every other row, and onCreateViewHolder inflates the matching layout.
 * Tapping the header loads the whole course's progress at once. Tapping a subject only records its
 * position in selectedPosition and rebinds all rows; the selected row's bind then loads that
 * subject's progress and colors its name.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.course.ProgressFragment;
import app.session.PrefsManager;
import app.session.VolleyManager;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import app.models.Subject;
import ellarel.atoz_mentors.R;

public class SubjectRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    ArrayList<Subject> subjects;
    Context context;
    private ImageLoader imageLoader;
    /**
     * Adapter position of the chosen subject row; -1 means none, and 0 can never match because the
     * header is not bound as a SubjectRowHolder.
     */
    int selectedPosition = -1;

    public SubjectRecyclerAdapter(Context context, ArrayList<Subject> subjects) {
        this.subjects = subjects;
        this.context = context;
    }

    private Subject getSubject(int position) {
        return subjects.get(position);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    // One extra row for the "ALL" header
    @Override
    public int getItemCount() {
        return subjects.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? 0 : 1;
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headerName;
        ImageView headerImage;
        LinearLayout headerContainer;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerName = (TextView) itemView.findViewById(R.id.sub_name);
            headerImage = (ImageView) itemView.findViewById(R.id.subject_image);
            headerContainer = (LinearLayout) itemView.findViewById(R.id.liner_header);
        }
    }

    class SubjectRowHolder extends RecyclerView.ViewHolder {
        TextView subjectName;
        NetworkImageView subjectImage;
        LinearLayout container;

        public SubjectRowHolder(View itemView) {
            super(itemView);
            subjectName = (TextView) itemView.findViewById(R.id.sub_name);
            subjectImage = (NetworkImageView) itemView.findViewById(R.id.iv);
            container = (LinearLayout) itemView.findViewById(R.id.liner_subject);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  HeaderHolder){
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.headerName.setText("ALL");
            headerHolder.headerImage.setImageResource(R.drawable.icn_all);
            headerHolder.headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressFragment.loadProgress(PrefsManager.getCourseId(context),"1","OverAll");
                }
            });
        }
        else if (holder instanceof SubjectRowHolder){
            // Shifts past the header, e.g. with three subjects the count is 4 and position 2 shows
            // subjects.get(1).
            final Subject subject = getSubject(position-1);
            final SubjectRowHolder subjectRow = (SubjectRowHolder) holder;
            subjectRow.subjectName.setText(subject.getSubjectName());

            // Fetched from the VolleyManager singleton on each bind and stored in the field.
            imageLoader = VolleyManager.getInstance(context).getImageLoader();

        String url = subject.getSubjectImage();
        // The listener shows atoz_logo while loading and the system alert icon on error;
        // setImageUrl then binds the NetworkImageView to the same URL through the same loader.
        imageLoader.get(url, ImageLoader.getImageListener(subjectRow.subjectImage,
                R.drawable.atoz_logo, android.R.drawable
                        .ic_dialog_alert));
        subjectRow.subjectImage.setImageUrl(url, imageLoader);
            subjectRow.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the clicked position and rebinds every row, so the old selection goes
                    // back to black while the new one is colored and loads progress in
                    // onBindViewHolder.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            // Because progress is loaded during binding, any later rebind of the selected row,
            // such as after scrolling back to it, calls loadProgress again.
            if(selectedPosition == position) {
                ProgressFragment.loadProgress(subject.getSubjectId(), "2", subject.getSubjectName());
                subjectRow.subjectName.setTextColor(Color.parseColor(subject.getColor()));
            }
            else
                subjectRow.subjectName.setTextColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_recy, parent, false);
                return new HeaderHolder(headerView);
            case 1:
                View subjectView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.subject_list_recycle, parent, false);
                return new SubjectRowHolder(subjectView);
            default:
                // Reached only for a view type other than 0 or 1, which getItemViewType never
                // returns.
                throw new RuntimeException("there is no type that matches the type " + viewType
                        + " + make sure your using types correctly");
        }
    }
}
