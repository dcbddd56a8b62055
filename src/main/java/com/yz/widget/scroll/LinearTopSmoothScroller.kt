/*
 * Smooth-scrolls a list so the target item's start edge lines up with the list's start, both
 * vertically and horizontally.
 */
package com.yz.widget.scroll

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * 平滑滚动到目标条目，并让它停在列表顶部（而不是刚好露出）
 */
class LinearTopSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
}
