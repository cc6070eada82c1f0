/*
 * Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves.
 * Written from the app's callers (ProgressFragment); only the members they and the stand-in use.
 */
package com.github.mikephil.charting.data;

/** One value of a data set, at position xIndex of the chart's x labels. */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
