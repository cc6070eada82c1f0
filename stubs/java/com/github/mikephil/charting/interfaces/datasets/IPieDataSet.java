/*
 * Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves.
 * Written from the app's callers (ProgressFragment); only the members they and the stand-in use.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** What PieChart reads from a data set to draw its slices. */
public interface IPieDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The colour of the slice at index. */
    int getColor(int index);
}
