/*
 * Lets the single child be dragged past the top or bottom edge using translationY, at half the
 * finger's travel, and animates it back to 0 on release. dispatchTouchEvent records the down
 * position, onTouchEvent turns each move into an offset, and onScrollChanged forwards every scroll
 * change to the listener.
 */
package com.yz.widget.scroll

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * 带回弹的ScrollView：滚到顶或底后继续拖动，内容按一半的距离跟随，松手后弹回；
 * 每次滚动位置变化都通知ScrollViewListener
 */
class BounceScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ScrollView(context, attrs, defStyle) {

    private var scrollViewListener: ScrollViewListener? = null

    //上一次触摸的纵坐标
    private var lastY = 0f

    fun setScrollViewListener(scrollViewListener: ScrollViewListener?) {
        this.scrollViewListener = scrollViewListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        scrollViewListener?.onScrollChanged(this, x, y, oldX, oldY)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 按下的位置在这里记下：按在子控件上时onTouchEvent收不到ACTION_DOWN
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) lastY = ev.y
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With no child there is nothing to offset, so ScrollView handles every event.
        val content = getChildAt(0) ?: return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // lastY moves on every event, so dy is only the step since the previous move.
                val dy = ev.y - lastY
                lastY = ev.y
                val t = content.translationY
                // Overscroll starts when pulling down at the top or up at the bottom. It continues
                // while any offset remains, even after the finger reverses.
                if (t != 0f || (dy > 0 && !canScrollVertically(-1)) || (dy < 0 && !canScrollVertically(1))) {
                    // Example: at the top, a 40 px pull moves the content 20 px. Starting from t =
                    // 10, dy = -30 gives next = -5, which is clamped to 0.
                    var next = t + dy / 2
                    // 拖回原位时停在0，不越到另一边
                    if ((t > 0f && next < 0f) || (t < 0f && next > 0f)) next = 0f
                    content.translationY = next
                    // Consuming the move keeps ScrollView from scrolling while the content is
                    // offset.
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only an offset child is animated back, over 300 ms. The event still reaches
                // ScrollView below.
                if (content.translationY != 0f) content.animate().translationY(0f).setDuration(300).start()
            }
        }
        return super.onTouchEvent(ev)
    }

    interface ScrollViewListener {
        fun onScrollChanged(scrollView: BounceScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
