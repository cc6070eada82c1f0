/*
 * Lists lectures with a title and up to three actions: concept, tricks and a video button. The
 * concept and tricks labels are shown only when their text is non-empty. Every action first checks
 * the access status: "1" lets it go ahead, and any other value opens LectureListFragment's lock
 * dialog. Concept and tricks save their text through PrefsManager before calling
 * MainActivity.showFragment. The video action saves the practice and test flags and the lecture
 * id, extracts an id from the video URL, and starts DemoCustomPlayerControlActivity with that id
 * and the description.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.util.ArrayList;

import app.course.LectureListFragment;
import app.models.LectureItem;
import app.session.PrefsManager;
import app.session.ToastUtils;
import ellarel.atoz_mentors.Activities.DemoCustomPlayerControlActivity;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

public class LectureAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<LectureItem> lectures;
    Context context;
    LectureViewHolder viewHolder;
    View rowView;

    public LectureAdapter(ArrayList<LectureItem> lectures, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.lectures = lectures;


    }

    @Override
    public int getCount() {
        return lectures.size();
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
            rowView = inflater.inflate(R.layout.lecture_custom_demo, parent, false);

            viewHolder = new LectureViewHolder();

            viewHolder.titleView = (TextView) rowView.findViewById(R.id.lecture_title);
            viewHolder.conceptView = (TextView) rowView.findViewById(R.id.concept_);
            viewHolder.tricksView = (TextView) rowView.findViewById(R.id.tricks_);
            viewHolder.watchVideoView = (TextView) rowView.findViewById(R.id.watch_video);
            viewHolder.videoLayout = (LinearLayout)rowView.findViewById(R.id.liner_video);
            viewHolder.testView = (TextView) rowView.findViewById(R.id.test);
            viewHolder.practiceView = (TextView) rowView.findViewById(R.id.practice);

            rowView.setTag(viewHolder);
            // The practice and test labels are hidden only when a row is first inflated, and no
            // later bind shows them again.
            viewHolder.practiceView.setVisibility(View.GONE);
            viewHolder.testView.setVisibility(View.GONE);
        } else {
            viewHolder = (LectureViewHolder) convertView.getTag();
        }

        // "1" marks a lecture the user has access to
        if (lectures.get(position).getAccessStatus().equals("1")) {
            // The icon shows play for an accessible lecture and a lock otherwise; the click
            // handlers repeat the same check instead of relying on the icon.
            viewHolder.watchVideoView.setBackgroundResource(R.drawable.play_btn);
        } else {
            viewHolder.watchVideoView.setBackgroundResource(R.drawable.icn_lock_key);
        }
        // An empty concept hides its label. Both branches set visibility, so a recycled row does
        // not keep the previous lecture's state.
        if (lectures.get(position).getConcept().equals("")) {
            viewHolder.conceptView.setVisibility(View.GONE);
        } else {
            viewHolder.conceptView.setVisibility(View.VISIBLE);
        }
        // Same rule for the tricks label.
        if (lectures.get(position).getTricks().equals("")) {
            viewHolder.tricksView.setVisibility(View.GONE);
        } else {
            viewHolder.tricksView.setVisibility(View.VISIBLE);
        }

        viewHolder.titleView.setText(lectures.get(position).getTitle());
        // Listeners are set on each bind and capture position, so they act on the lecture the row
        // currently shows.
        viewHolder.conceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Access is checked again at click time from the list entry.
                if (lectures.get(position).getAccessStatus().equals("1")) {
                    PrefsManager.saveConcept(context, lectures.get(position).getConcept());
                    MainActivity.showFragment(12, null);
                } else {
                    LectureListFragment.showLockDialog("To access full course and more test papers/practice sheet contact Brightpath Academy to http://brightpath.example/.");
                }

            }
        });
        viewHolder.tricksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lectures.get(position).getAccessStatus().equals("1")) {
                    PrefsManager.saveTricks(context, lectures.get(position).getTricks());
                    MainActivity.showFragment(13, null);
                } else {
                    LectureListFragment.showLockDialog("To access full course and more test papers/practice sheet contact Brightpath Academy to http://brightpath.example/.");
                }
            }
        });

        viewHolder.watchVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lectures.get(position).getAccessStatus().equals("1")) {
                    String videoId = "";
                    final String url = lectures.get(position).getVideoLocation();
                    // An empty URL stops here with a short toast, before any preference is written
                    // or the player is started.
                    if(url.isEmpty()){
                        ToastUtils.show(context,"Huh, something is not right, kindly select other lecture for time being...", Toast.LENGTH_SHORT);
                        return;
                    }
                    String desc = lectures.get(position).getDescription();
                    int practiceFlag = lectures.get(position).getIsPractice();
                    int testFlag = lectures.get(position).getIsTest();
                    String id = lectures.get(position).getLectureId();
                    // Flags and lecture id are saved before the player is started, so they are
                    // already stored when it opens.
                    PrefsManager.savePracticeStatus(context, practiceFlag, testFlag);
                    PrefsManager.saveLectureId(context, id);
                    // If extraction throws, the stack trace is printed and videoId stays "", and
                    // the player is still started with that empty id.
                    try {
                        videoId = LectureListFragment.extractYoutubeId(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(context, DemoCustomPlayerControlActivity.class);
                    intent.putExtra("video_id", videoId);
                    intent.putExtra("video_desc", desc);
                    context.startActivity(intent);
                } else {
                    // This lock message carries HTML line-break and center tags, unlike the plain
                    // message the concept and tricks actions pass.
                    LectureListFragment.showLockDialog("To access full course and more test papers/practice sheet contact Brightpath Academy to <br/><center>http://brightpath.example/</center>");
                }

            }
        });


        return rowView;
    }

    public class LectureViewHolder {
        TextView conceptView, tricksView, titleView, watchVideoView, practiceView, testView;
        LinearLayout videoLayout;
    }
}
