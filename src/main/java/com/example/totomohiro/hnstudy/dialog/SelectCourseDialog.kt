/*
 * Shows a full-width dialog listing a course's videos. Tapping an entry with a usable video URL
 * passes that video and its index to the caller's listener and closes the dialog. All the work
 * happens in the constructor: it wires the close button and title, builds the adapter from a copy
 * of the list, then scrolls to entries already marked selected.
 */
package com.example.totomohiro.hnstudy.dialog

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.SelectCourseAdapter
import com.yz.base.dialog.BaseDialog
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.course.CourseVideo
import com.yz.widget.scroll.LinearTopSmoothScroller

/**
 * 选择课程视频
 */
class SelectCourseDialog(
    activity: AppCompatActivity, title: String,
    private val courseVideoList: List<CourseVideo>,
    private val onChangeVideoAfterFullScreenListener: ChangeVideoAfterFullScreenListener
) : BaseDialog(activity, R.layout.dialog_select_course) {
    init {
        //设置宽度
        setWidth(1.0)
        //关闭
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        //标题
        findViewById<TextView>(R.id.tv_title)?.text = title
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        val adapter = SelectCourseAdapter(courseVideoList.toMutableList())
        // Taps rejected by AntiShake are ignored. The index i is applied to courseVideoList, which
        // the adapter's copy matches in order.
        adapter.setOnItemClickListener { _, view, i ->
            if (AntiShake.clickCheck(view)) return@setOnItemClickListener
            val courseVideo = courseVideoList[i]
            // isNotBlank already implies isNotEmpty. A URL that is empty or only whitespace leaves
            // the dialog open and notifies no one.
            if (courseVideo.videoUrl.isNotEmpty() && courseVideo.videoUrl.isNotBlank()) {
                onChangeVideoAfterFullScreenListener.onChangeVideoAfterFullScreen(
                    courseVideo,
                    i
                )
                dismiss()
            }
        }
        recyclerView?.adapter = adapter
        //滚动定位到选择
        courseVideoList.forEachIndexed { index, courseVideo ->
            if (courseVideo.isSelect) {
                val smoothScroller = LinearTopSmoothScroller(activity)
                smoothScroller.targetPosition = index
                layoutManager.startSmoothScroll(smoothScroller)
                adapter.notifyItemChanged(index)
            }
        }
    }

    interface ChangeVideoAfterFullScreenListener {
        fun onChangeVideoAfterFullScreen(courseVideo: CourseVideo, position: Int)
    }
}
