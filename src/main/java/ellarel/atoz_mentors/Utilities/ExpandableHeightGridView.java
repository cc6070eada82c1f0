/*
 * Subclasses GridView with one flag. When setExpanded(true) has been called, onMeasure measures
 * under an AT_MOST height with no reachable bound and writes the result into the layout params, so
 * the grid is sized to hold every row at once. Otherwise it measures as a plain GridView.
 */
package ellarel.atoz_mentors.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Once expanded, the grid takes the full height of its rows instead of scrolling, so it can sit
 * inside a list header.
 */
public class ExpandableHeightGridView extends GridView {
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag is read only in onMeasure, so a change shows at the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // AT_MOST with a bound no content reaches makes GridView add up all its rows; the
            // value is shifted because the top two bits of a MeasureSpec hold the mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Storing the measured height in the layout params means the parent's next layout
            // keeps the full height rather than the original bounded one.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
