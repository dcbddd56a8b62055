/*
 * Draws its own background behind the children: a white rounded body with a 1 dp outline and a
 * downward arrow. The padding keeps the children inside the body.
 */
package com.yz.widget.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.yz.widget.R

/**
 * 气泡布局：圆角气泡，底边带一个指向下方的小箭头，箭头中心离左边的距离由setLookPosition设置（像素）
 */
class BubbleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val density = resources.displayMetrics.density

    //箭头高度与半宽
    private val lookLength = 6 * density
    private val lookWidth = 6 * density

    //圆角半径
    private val corner = 6 * density

    //箭头中心的横向位置
    private var lookPosition = 0

    private val path = Path()
    private val rect = RectF()

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = ContextCompat.getColor(context, R.color.FF5A96F3)
    }

    init {
        // A FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false)
        val pad = (6 * density).toInt()
        // The extra bottom padding equals the arrow height, which keeps the children above the
        // arrow.
        setPadding(pad, pad, pad, pad + lookLength.toInt())
    }

    fun setLookPosition(lookPosition: Int) {
        this.lookPosition = lookPosition
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val half = density / 2
        // The rect is inset by half the 1 dp stroke so the outline is not clipped, and its bottom
        // stops above the arrow.
        rect.set(half, half, width - half, height - lookLength - half)
        if (rect.width() <= 0 || rect.height() <= 0) return
        // 箭头不超出圆角
        val x = lookPosition.toFloat().coerceIn(rect.left + corner + lookWidth, rect.right - corner - lookWidth)
        path.reset()
        path.addRoundRect(rect, corner, corner, Path.Direction.CW)
        path.moveTo(x - lookWidth, rect.bottom)
        path.lineTo(x, rect.bottom + lookLength)
        path.lineTo(x + lookWidth, rect.bottom)
        path.close()
        canvas.drawPath(path, fillPaint)
        canvas.drawPath(path, strokePaint)
        super.onDraw(canvas)
    }
}
