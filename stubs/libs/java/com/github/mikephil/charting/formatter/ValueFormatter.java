/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): turns values into label text. */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
