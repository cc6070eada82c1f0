/*
 * Supplies course titles as rows for a popup list, inflating popup_item only when no recycled view
 * is given and reusing rows through a holder kept as the tag. Both the row count and the row text
 * come from allItems, the list passed to the constructor.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.models.Course;
import ellarel.atoz_mentors.R;

public class PopupAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    View currentView;
    ArrayList<Course> allItems;
    PopupHolder holder;
    private List<Course> visibleItems = null;
    /**
     * A separate list filled with the constructor's courses, so later additions to or removals
     * from the passed list do not change its contents.
     */
    private ArrayList<Course> originalItems;

    public class PopupHolder{
        public TextView labelText;
    }

    public PopupAdapter(ArrayList<Course> allItems, Context context) {
        super();
        this.allItems = allItems;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.visibleItems = allItems;
        originalItems = new ArrayList<Course>();
        originalItems.addAll(allItems);
    }
    @Override
    public int getCount() {
        return allItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the Course.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        currentView = view;
        if(view == null){
            currentView = inflater.inflate(R.layout.popup_item,viewGroup,false);
            holder = new PopupHolder();
            holder.labelText = (TextView) currentView.findViewById(R.id.sp_text);
            currentView.setTag(holder);
        }
        else
            holder = (PopupHolder) view.getTag();
        holder.labelText.setText(allItems.get(position).getCourseTitle());
        return currentView;
    }
}
