/*
 * Each new value animates the arc from the percentage currently on screen over 800 ms, redrawing
 * on every frame. The ring is drawn as a square centered in the padded area.
 */
package com.yz.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import kotlin.math.min

/**
 * 圆环进度：底环加上按百分比（0-100）画出的进度弧，设置新值时从当前值过渡过去
 */
class MyCircleProgress @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    //当前百分比
    private var current = 0

    //正在显示的百分比（动画中）
    private var shown = 0f

    private val ringWidth = resources.displayMetrics.density * 8
    private val rect = RectF()

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        color = ContextCompat.getColor(context, R.color.FF8AB5F8)
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.FF4E8FF4)
    }

    private var animator: ValueAnimator? = null

    /**
     * 设置进度百分比，超出0-100的值按边界处理
     */
    fun setCurrent(current: Int) {
        this.current = current.coerceIn(0, 100)
        animator?.cancel()
        // Starting from shown rather than from the previous target lets a value set mid-animation
        // continue from the visible arc without a jump.
        animator = ValueAnimator.ofFloat(shown, this.current.toFloat()).apply {
            duration = 800
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                shown = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= ringWidth) return
        // The stroke is centered on the rect, so the rect is inset by half the ring width. For
        // example, a 200×120 view with ringWidth 16 gives size 120 and a rect from 48,8 to
        // 152,112, whose stroke exactly fills the 120 square.
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2 + ringWidth / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2 + ringWidth / 2
        rect.set(left, top, left + size - ringWidth, top + size - ringWidth)
        canvas.drawArc(rect, 0f, 360f, false, bgPaint)
        // An angle of -90° starts the arc at the top, and 3.6° per percent sweeps clockwise, so 25
        // draws a quarter ring.
        canvas.drawArc(rect, -90f, shown * 3.6f, false, progressPaint)
    }
}
