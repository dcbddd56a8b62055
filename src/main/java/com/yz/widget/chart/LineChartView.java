/*
 * Reserves label space inside the padding, draws a baseline, spaces the points evenly, and maps
 * each value to a height through valueToY, which subclasses override. startAnim only moves
 * progress from 0 to 1 and invalidates. onDraw reads progress to decide how many points and labels
 * to draw and where the last segment stops. Setters that affect the drawing invalidate, except
 * setInterpolator, which takes effect only on the next startAnim.
 */
package com.yz.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import com.yz.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图：values 按 axisMinValue..axisMaxValue 的比例画成折线，每个点上方标出数值加 valueText，
 * 下方标出 dateList 中对应的日期；startAnim 按 interpolator 从左到右画出折线。textSize 的单位是 pt。
 */
public class LineChartView extends View {
    private List<Integer> values = new ArrayList<>();
    private List<String> dateList = new ArrayList<>();
    private Interpolator interpolator;
    private int axisMinValue = 0;
    private int axisMaxValue = 100;
    private String valueText = "";
    /**
     * The text size also sets the label margins in onDraw.
     */
    private float textSize = 5f;
    //动画进度 0..1，未开始动画时整条线都画出
    private float progress = 1f;
    private ValueAnimator animator;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.FF4E8FF4));
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(ContextCompat.getColor(context, R.color.FF4E8FF4));
        axisPaint.setStrokeWidth(density);
        axisPaint.setColor(ContextCompat.getColor(context, R.color.FF8AB5F8));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        applyTextSize();
    }

    public List<Integer> getValues() {
        return values;
    }

    public void setValues(List<Integer> values) {
        // The list is kept, not copied, so later changes to it show at the next redraw.
        this.values = values == null ? new ArrayList<>() : values;
        invalidate();
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList == null ? new ArrayList<>() : dateList;
        invalidate();
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public int getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMinValue(int axisMinValue) {
        this.axisMinValue = axisMinValue;
        invalidate();
    }

    public int getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setAxisMaxValue(int axisMaxValue) {
        this.axisMaxValue = axisMaxValue;
        invalidate();
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText == null ? "" : valueText;
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        applyTextSize();
        invalidate();
    }

    private void applyTextSize() {
        // COMPLEX_UNIT_PT converts at 72 points per inch of the screen's dpi.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, textSize, getResources().getDisplayMetrics()));
    }

    /**
     * 在 duration 毫秒内从左到右画出折线
     */
    public void startAnim(int duration) {
        // A new call restarts from 0 and drops any running animation.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * 数值对应的纵坐标，axisMinValue 在底部、axisMaxValue 在顶部
     */
    protected float valueToY(int value, float top, float bottom) {
        // Example: with axis 0..100, top 40 and bottom 240, value 75 gives 240 - 200 × 75 / 100 =
        // 90. The range is at least 1, so equal bounds never divide by zero. Values outside the
        // bounds land above top or below bottom.
        int range = Math.max(1, axisMaxValue - axisMinValue);
        return bottom - (bottom - top) * (value - axisMinValue) / range;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the spec size. Height is 180 dp unless the spec fixes it or allows less.
        int defaultHeight = (int) (180 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        // One text height of margin at the sides and two at top and bottom leave room for the
        // value labels above the points and the dates below the baseline.
        float left = getPaddingLeft() + textHeight;
        float right = getWidth() - getPaddingRight() - textHeight;
        float top = getPaddingTop() + textHeight * 2;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 2;
        if (right <= left || bottom <= top) return;
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        // Values and dates share the x slots, and the longer list sets how many there are.
        int count = Math.max(values.size(), dateList.size());
        if (count == 0) return;
        // Example: a 300 px plot width with 4 slots gives a step of 100, with x at left, +100,
        // +200 and +300. A single slot is centered.
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        float startX = count > 1 ? left : (left + right) / 2;
        // Dates are drawn in full regardless of the animation progress, 1.5 text heights below the
        // baseline.
        for (int i = 0; i < dateList.size(); i++) {
            canvas.drawText(String.valueOf(dateList.get(i)), startX + step * i, bottom + textHeight * 1.5f, textPaint);
        }
        //动画进度之内的点与线段
        float reach = (values.size() - 1) * progress;
        path.reset();
        float radius = linePaint.getStrokeWidth() * 1.5f;
        for (int i = 0; i < values.size(); i++) {
            // Example: 5 values at progress 0.6 give reach 2.4, so points 0 to 2 are drawn. With
            // no values, reach is negative and nothing is drawn.
            if (i > reach) break;
            float x = startX + step * i;
            float y = valueToY(values.get(i), top, bottom);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
            canvas.drawCircle(x, y, radius, pointPaint);
            // The label is the value followed by valueText, drawn two point radii above the point;
            // for example, 85 and "%" give 85%.
            canvas.drawText(values.get(i) + valueText, x, y - radius * 2, textPaint);
        }
        // For reach 2.4, the line runs from point 2 toward point 3 and stops 40% of the way. At a
        // whole reach, such as the end of the animation, no partial segment is added.
        int last = (int) Math.floor(reach);
        if (last + 1 < values.size() && reach > last) {
            float x0 = startX + step * last;
            float y0 = valueToY(values.get(last), top, bottom);
            float y1 = valueToY(values.get(last + 1), top, bottom);
            float f = reach - last;
            path.lineTo(x0 + step * f, y0 + (y1 - y0) * f);
        }
        canvas.drawPath(path, linePaint);
    }
}
