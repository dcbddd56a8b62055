/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): told when a value is selected or the selection is cleared. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
