/*
 * Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves.
 * Written from the app's callers (ProgressFragment); only the members they and the stand-in use.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.Collections;
import java.util.List;

/** The data of a pie chart: one data set, one x label per slice (entry x index). */
public class PieData extends ChartData<IPieDataSet> {

    public PieData(List<String> xVals, IPieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    public IPieDataSet getDataSet() {
        return dataSets.get(0);
    }
}
