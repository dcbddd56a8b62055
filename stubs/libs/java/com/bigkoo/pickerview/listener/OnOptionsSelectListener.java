/* Stand-in for the picker library's (com.bigkoo.pickerview, served by no registry) option result listener. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
