/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): a labelled series of bars with its colour and value labels. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private ValueFormatter valueFormatter;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<>() : yVals;
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        // Without a set formatter, values print as plain floats, unlike the library's default,
        // which formats with a fixed decimal count.
        return valueFormatter != null ? valueFormatter : new ValueFormatter() {
        };
    }
}
