/*
 * Measures with a very large AT_MOST height, so every item is laid out, and turns off nested
 * scrolling so that the parent does the scrolling.
 */
package com.yz.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * 展开全部条目的RecyclerView：放在滚动容器里时按全部内容的高度测量，由外层负责滚动
 */
class ExpandRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    init {
        isNestedScrollingEnabled = false
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
