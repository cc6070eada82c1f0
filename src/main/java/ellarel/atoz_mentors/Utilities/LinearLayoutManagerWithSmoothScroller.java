/*
 * Lays out a RecyclerView's items in a single left-to-right row, with no reversal. It replaces the
 * default smooth scroll with a LinearSmoothScroller whose snap preferences bring the target item's
 * leading edge to the start of the row.
 */
package ellarel.atoz_mentors.Utilities;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal strip; smoothScrollToPosition glides until the item stands at the start of the
 * strip, or as near to it as the end of the list allows.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A fresh scroller is made for each call, and both snap methods return SNAP_TO_START. With
        // horizontal orientation only the horizontal preference applies.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
