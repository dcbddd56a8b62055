/* Stand-in for the picker library's (com.bigkoo.pickerview, served by no registry) time result listener. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
