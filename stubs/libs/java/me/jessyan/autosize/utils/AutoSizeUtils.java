/* Stand-in for the screen-adaptation helper (me.jessyan.autosize.utils.AutoSizeUtils); served by no registry. */
package me.jessyan.autosize.utils;

import android.content.Context;

public final class AutoSizeUtils {
    private AutoSizeUtils() {
    }

    /** dp to pixels with the display's density, rounded. */
    public static int dp2px(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
