/*
 * onMeasure and onLayout walk the visible children with the same wrap rule, so the measured lines
 * are the lines that get laid out. A child starts a new line when it would pass the available
 * width and its line already holds a child. Margins count toward each child's size, so children
 * must carry MarginLayoutParams, and the generate and check overrides give every added child those
 * params.
 */
package com.yz.widget.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 流式布局：子控件从左到右排列，一行放不下时换到下一行；子控件之间留出间距
 */
open class FlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    //子控件之间的横向与纵向间距
    private val spacing = (8 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // An unspecified width means no limit, so every child goes on one line.
        val maxLine = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Example with maxLine 300 and spacing 16: children 120 wide give line widths 120 and
            // then 256, and the third child, needing 392, starts line two. A child wider than
            // maxLine still gets a line of its own.
            if (lineWidth > 0 && lineWidth + spacing + w > maxLine) {
                usedWidth = maxOf(usedWidth, lineWidth)
                height += lineHeight + spacing
                lineWidth = w
                lineHeight = h
            } else {
                lineWidth += if (lineWidth > 0) spacing + w else w
                lineHeight = maxOf(lineHeight, h)
            }
        }
        usedWidth = maxOf(usedWidth, lineWidth)
        height += lineHeight
        // An exact width is kept; otherwise the widest line plus padding is used, within the
        // spec's limit. Height is the sum of all lines plus the spacing between them.
        setMeasuredDimension(
            if (widthMode == MeasureSpec.EXACTLY) widthSize else resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // x already includes the spacing after the previous child, so this test matches the
            // measure rule lineWidth + spacing + w.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += lineHeight + spacing
                lineHeight = 0
            }
            child.layout(
                x + lp.leftMargin, y + lp.topMargin,
                x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight
            )
            x += w + spacing
            lineHeight = maxOf(lineHeight, h)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
