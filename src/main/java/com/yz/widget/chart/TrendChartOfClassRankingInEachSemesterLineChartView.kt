/*
 * Only valueToY changes, so all drawing and animation stay with the parent chart. For example,
 * axis 1..50 draws rank 1 at the top and rank 50 at the bottom.
 */
package com.yz.widget.chart

import android.content.Context
import android.util.AttributeSet

/**
 * 每学期班级排名趋势折线图：名次越靠前（数值越小）画得越高，axisMinValue在顶部、axisMaxValue在底部
 */
class TrendChartOfClassRankingInEachSemesterLineChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LineChartView(context, attrs, defStyle) {

    override fun valueToY(value: Int, top: Float, bottom: Float): Float {
        val range = (axisMaxValue - axisMinValue).coerceAtLeast(1)
        return top + (bottom - top) * (value - axisMinValue) / range
    }
}
