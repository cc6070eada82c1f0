/*
 * Fills a chapter list with each chapter's title and a circular progress bar set from the
 * chapter's percentage, reusing inflated rows through a holder kept as the view's tag. Tapping a
 * title saves that chapter through PrefsManager and asks MainActivity to show fragment 2, so the
 * next screen gets the chapter from preferences rather than from arguments.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.models.Chapter;
import app.session.PrefsManager;
import ellarel.atoz_mentors.Activities.MainActivity;
import ellarel.atoz_mentors.R;

public class ChapterAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    View currentView;
    ArrayList<Chapter> chapters;
    /**
     * Holder of the row currently being bound; replaced on every getView call.
     */
    ChapterHolder holder;

    public ChapterAdapter(ArrayList<Chapter> chapters, Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chapters = chapters;
    }

    public class ChapterHolder{
        TextView chapterName;
        ProgressBar progressBar;
    }
    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the Chapter, so callers must index chapters themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        currentView = view;
        // Only a fresh row is inflated and has its views looked up; a recycled row brings its
        // holder back through getTag.
        if(view == null){
            currentView = inflater.inflate(R.layout.chapter_listcustom,viewGroup,false);
            holder = new ChapterHolder();
            holder.chapterName = (TextView) currentView.findViewById(R.id.chapter_name);
            holder.progressBar = (ProgressBar) currentView.findViewById(R.id.circularProgressbar);
            currentView.setTag(holder);
        }
        else
            holder = (ChapterHolder) view.getTag();
        holder.chapterName.setText(chapters.get(position).getChapterTitle());
        holder.progressBar.setProgress(chapters.get(position).getChapterPercentage());
        // The listener is set again on each bind, so a recycled row captures its current position
        // rather than the one it was first built for.
        holder.chapterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String chapterImage = chapters.get(position).getChapterImage();
                // Saves the tapped chapter's id, name and image before switching to fragment
                // 2, which receives no bundle.
                PrefsManager.saveChapter(context,chapters.get(position).getChapterId(),chapters.get(position).getChapterTitle(),chapterImage);
                MainActivity.showFragment(2,null);
            }
        });
        return currentView;
    }
}
