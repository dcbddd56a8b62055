/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): one bar. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
