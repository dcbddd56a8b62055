/*
 * Stand-in for the picker library's time picker (com.bigkoo.pickerview, served by no registry):
 * wheels for the fields the type array turns on (year, month, day, hour, minute, second), each with
 * its label, kept within the range date; reports the chosen Date.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels,
                          Calendar start, Calendar end, int layoutRes, CustomListener customListener,
                          boolean outSideCancelable) {
        super(context, layoutRes, customListener, outSideCancelable);
        this.listener = listener;
        this.start = start;
        this.end = end;
        for (int i = 0; i < 6; i++) {
            if (type != null && i < type.length && !type[i]) continue;
            final String label = labels != null && i < labels.length && labels[i] != null ? labels[i] : "";
            NumberPicker p = addWheel();
            final boolean month = i == 1;
            p.setFormatter(v -> (month ? v + 1 : v) + label);
            p.setOnValueChangedListener((picker, oldVal, newVal) -> readWheels());
            pickers[i] = p;
        }
        setDate(Calendar.getInstance());
    }

    /** Moves the wheels to this date (kept within the range). */
    public void setDate(Calendar calendar) {
        date.setTimeInMillis((calendar == null ? Calendar.getInstance() : calendar).getTimeInMillis());
        clamp();
        showDate();
    }

    private void clamp() {
        if (start != null && date.before(start)) date.setTimeInMillis(start.getTimeInMillis());
        if (end != null && date.after(end)) date.setTimeInMillis(end.getTimeInMillis());
    }

    private void showDate() {
        for (int i = 0; i < 6; i++) {
            NumberPicker p = pickers[i];
            if (p == null) continue;
            // Only the year wheel follows the range. The other wheels span the field's full
            // calendar range, and clamp() pulls an out-of-range choice back afterwards, while the
            // library narrows the month and day wheels at the range ends.
            int min = i == 0 ? (start != null ? start.get(Calendar.YEAR) : 1900) : date.getActualMinimum(FIELDS[i]);
            int max = i == 0 ? (end != null ? end.get(Calendar.YEAR) : 2100) : date.getActualMaximum(FIELDS[i]);
            p.setMinValue(min);
            p.setMaxValue(max);
            p.setValue(date.get(FIELDS[i]));
        }
    }

    private void readWheels() {
        int day = pickers[2] != null ? pickers[2].getValue() : date.get(Calendar.DAY_OF_MONTH);
        // the day is set last, so a shorter month does not roll it into the next month
        date.set(Calendar.DAY_OF_MONTH, 1);
        if (pickers[0] != null) date.set(Calendar.YEAR, pickers[0].getValue());
        if (pickers[1] != null) date.set(Calendar.MONTH, pickers[1].getValue());
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) {
            if (pickers[i] != null) date.set(FIELDS[i], pickers[i].getValue());
        }
        clamp();
        showDate();
    }

    @Override
    public void returnData() {
        readWheels();
        if (listener != null) listener.onTimeSelect(date.getTime(), root);
    }
}
