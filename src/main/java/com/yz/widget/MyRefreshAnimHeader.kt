/*
 * Builds, in code, a centered row holding a 20 dp spinner and a gray label. It then switches their
 * text and visibility as the refresh layout reports the pull state and the end of the refresh.
 */
package com.yz.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * 下拉刷新头：文字随下拉状态变化，刷新时转动进度圈，结束时显示刷新结果
 */
class MyRefreshAnimHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SimpleComponent(context, attrs, defStyle), RefreshHeader {

    private val progressView = ProgressBar(context)
    private val titleView = TextView(context)

    init {
        val density = resources.displayMetrics.density
        val size = (20 * density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(progressView, LinearLayout.LayoutParams(size, size).apply { marginEnd = (8 * density).toInt() })
            addView(titleView)
        }
        titleView.setTextColor(Color.GRAY)
        titleView.text = "下拉刷新"
        progressView.visibility = View.GONE
        val padding = (16 * density).toInt()
        // The 16 dp above and below the row set the header's height.
        setPadding(0, padding, 0, padding)
        addView(content, RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            // Returning to None or pulling back hides the spinner again, so a pull released before
            // the threshold shows the first label.
            RefreshState.None, RefreshState.PullDownToRefresh -> {
                titleView.text = "下拉刷新"
                progressView.visibility = View.GONE
            }
            // Only the label changes here, and the spinner stays as the pull state left it. States
            // not listed leave the view untouched.
            RefreshState.ReleaseToRefresh -> titleView.text = "释放立即刷新"
            RefreshState.RefreshReleased, RefreshState.Refreshing -> {
                titleView.text = "正在刷新..."
                progressView.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // The spinner is hidden here as well, because onStateChanged hides it only at None or
        // PullDownToRefresh.
        progressView.visibility = View.GONE
        titleView.text = if (success) "刷新完成" else "刷新失败"
        // 结果文字停留的毫秒数
        return 500
    }
}
