/*
 * Fills the layout with one child per adapter item and reports a tap on any child to the listener,
 * along with that child's index. Assigning adapter rebuilds every child at once.
 */
package com.yz.widget.flowlayout

import android.content.Context
import android.util.AttributeSet

/**
 * 标签流式布局：按adapter生成标签，点击标签时通知OnTagClickListener（控件、位置、所在布局）
 */
class TagFlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FlowLayout(context, attrs, defStyle) {

    /**
     * The click lambdas read this when a tap happens, so a listener set after the adapter still
     * gets taps.
     */
    private var onTagClickListener: OnTagClickListener? = null

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            changeAdapter()
        }

    fun setOnTagClickListener(onTagClickListener: OnTagClickListener?) {
        this.onTagClickListener = onTagClickListener
    }

    private fun changeAdapter() {
        removeAllViews()
        // Old tags are removed first. A star-projected adapter can't take its own item back in
        // getView, so it is cast to Any?. A null adapter returns after the clear and leaves the
        // layout empty.
        @Suppress("UNCHECKED_CAST")
        val tagAdapter = adapter as TagAdapter<Any?>? ?: return
        for (i in 0 until tagAdapter.count) {
            val tagView = tagAdapter.getView(this, i, tagAdapter.getItem(i))
            tagView.isClickable = true
            // Each lambda captures its own i, so every tag reports its own position.
            tagView.setOnClickListener { onTagClickListener?.onTagClick(it, i, this) }
            addView(tagView)
        }
    }

    interface OnTagClickListener {
        fun onTagClick(view: android.view.View?, position: Int, parent: FlowLayout)
    }
}
