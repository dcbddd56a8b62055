/* Stand-in for the chart library (MPAndroidChart 3.1 API, served by no registry): an axis with its labels, grid lines and lower bound. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum = 0f;
    protected boolean mCustomAxisMin = false;
    protected boolean mDrawGridLines = true;
    protected int mLabelCount = 6;
    protected ValueFormatter mAxisValueFormatter;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    /**
     * The force flag is ignored; the library treats an unforced count as a hint and picks rounded
     * steps.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(ValueFormatter f) {
        mAxisValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            mAxisValueFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
                }
            };
        }
        return mAxisValueFormatter;
    }
}
