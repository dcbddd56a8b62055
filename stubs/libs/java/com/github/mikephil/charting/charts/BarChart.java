/*
 * Stand-in for the chart library's bar chart (MPAndroidChart 3.1 API, served by no registry): a
 * plain View that keeps the data and settings it is given and draws simple bars with the axis and
 * value labels the app's formatters produce. No zooming or touch selection.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * A plain View, unlike the library's BarChart, so it has no touch handling: the pinch and
 * double-tap zoom settings are only stored, there is no value selection or selection listener, and
 * the right axis only reserves margin and draws no labels.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private BarData data;
    private String noDataText = "No chart data available.";
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawBarShadow;
    private boolean drawGridBackground;
    private float phase = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoom;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description desc) {
        description = desc;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Grows the bars from zero over the given time (the Y phase drives the height). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(Math.max(durationMillisX, durationMillisY));
        a.addUpdateListener(v -> {
            phase = (float) v.getAnimatedValue();
            invalidate();
        });
        a.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textH = paint.getTextSize();
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float left = axisLeft.isEnabled() ? textH * 3 : textH;
        float right = getWidth() - (axisRight.isEnabled() ? textH * 3 : textH);
        float top = textH * 2;
        float bottom = getHeight() - textH * (legend.isEnabled() ? 4 : 2);
        if (right <= left || bottom <= top) return;
        float min = axisLeft.getAxisMinimum();
        // The top of the scale is just the largest entry (at least min + 1), with none of the
        // extra space the library adds above the bars.
        float max = Math.max(data.getYMax(), min + 1f);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        // Labels always fall at evenly split steps from min to max, as the library does only when
        // the label count is forced.
        int yLabels = Math.max(2, axisLeft.getLabelCount());
        for (int i = 0; i < yLabels; i++) {
            float value = min + (max - min) * i / (yLabels - 1);
            float y = bottom - (bottom - top) * i / (yLabels - 1);
            paint.setColor(Color.LTGRAY);
            if (axisLeft.isDrawGridLinesEnabled() && (i > 0 || axisLeft.isDrawZeroLineEnabled())) {
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(value), left - 4, y + textH / 3, paint);
            }
        }
        int count = 0;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                count++;
            }
        }
        float slot = (right - left) / (maxX - minX + 1);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                float cx = left + (e.getX() - minX + 0.5f) * slot;
                float h = (bottom - top) * (e.getY() - min) / (max - min) * phase;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(cx - slot * 0.35f, top, cx + slot * 0.35f, bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(cx - slot * 0.35f, bottom - h, cx + slot * 0.35f, bottom, paint);
                paint.setColor(Color.DKGRAY);
                if (count < maxVisibleValueCount) {
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), cx, bottom - h - 4, paint);
                }
                if (xAxis.isEnabled()) {
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), cx, bottom + textH + 2, paint);
                }
            }
        }
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            for (BarDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, getHeight() - textH * 1.5f, x + textH, getHeight() - textH * 0.5f, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(String.valueOf(set.getLabel()), x + textH * 1.5f, getHeight() - textH * 0.6f, paint);
                x += paint.measureText(String.valueOf(set.getLabel())) + textH * 3;
            }
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, getHeight() - 4, paint);
        }
    }
}
