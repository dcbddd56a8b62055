/*
 * Stand-in for the picker library's option picker (com.bigkoo.pickerview, served by no registry):
 * one wheel showing the items (their toString()) and reporting the chosen index.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;
    private List<T> items = new ArrayList<>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes,
                             CustomListener customListener, boolean outSideCancelable) {
        super(context, layoutRes, customListener, outSideCancelable);
        this.listener = listener;
        wheel = addWheel();
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems == null ? new ArrayList<>() : optionsItems;
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, items.size() - 1));
        if (!items.isEmpty()) {
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
            wheel.setDisplayedValues(labels);
        }
        wheel.setValue(0);
    }

    @Override
    public void returnData() {
        if (listener != null && !items.isEmpty()) {
            // Only one wheel exists, so options2 and options3 are always 0. The library fills them
            // from its second and third wheels when linked lists are set.
            listener.onOptionsSelect(wheel.getValue(), 0, 0, root);
        }
    }
}
