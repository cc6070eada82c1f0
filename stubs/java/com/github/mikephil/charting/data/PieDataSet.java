/*
 * Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves.
 * Written from the app's callers (ProgressFragment); only the members they and the stand-in use.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.Collections;
import java.util.List;

/** The slices of a pie chart, one per entry, coloured in turn from the colour list. */
public class PieDataSet implements IPieDataSet {
    private final List<Entry> yVals;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));

    /** The label names the set in a legend, which this stand-in does not draw. */
    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    /** The list is kept, not copied. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    @Override
    public int getEntryCount() {
        return yVals.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return yVals.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
