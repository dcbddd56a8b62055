/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): the bar series a chart shows. */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public float getYMax() {
        // Starts at 0, so unlike the library it never returns below zero.
        float max = 0f;
        for (BarDataSet s : dataSets) for (BarEntry e : s.getEntries()) max = Math.max(max, e.getY());
        return max;
    }

    public int getEntryCount() {
        int n = 0;
        for (BarDataSet s : dataSets) n += s.getEntries().size();
        return n;
    }
}
