/*
 * Binds each video row from flags kept on the CourseVideo items, so the player screen changes
 * selection or playing state by editing those items and refreshing the adapter.
 */
package com.example.totomohiro.hnstudy.adapter.course

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.course.CourseVideo

/**
 * 课程详情视频列表
 *
 * The selected row is drawn in the accent colour and the playing row shows the playing mark. A
 * single course (courseSource 0) also shows how much of each video has been watched, since its
 * fast-forward is limited to that part.
 */
class CourseDetailsVideoListAdapter(data: MutableList<CourseVideo>, private val courseSource: Int) :
    BaseQuickAdapter<CourseVideo, BaseViewHolder>(R.layout.item_course_details_video, data) {
    override fun convert(holder: BaseViewHolder, item: CourseVideo) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle.text = item.videoTitle
        tvTitle.setTextColor(BaseUtil.getResColor(if (item.select) R.color.ff54aaf5 else com.yz.base.R.color.ff666666))
        holder.setText(R.id.tv_time, DateTimeUtils.stringForTime(item.totalTime))
            .setVisible(R.id.tv_playing, item.select && item.playing)
        val tvProgress = holder.getView<TextView>(R.id.tv_progress)
        // courseSource is fixed at construction, so every row of one adapter either shows or hides
        // progress; the else branch is still needed because a recycled row keeps the visibility it
        // was given last.
        if (courseSource == 0) {
            tvProgress.visibility = View.VISIBLE
            // viewRatio is a fraction; times 100 and truncated, 0.456 becomes 已学45%, never rounded
            // up.
            tvProgress.text = "已学${(item.viewRatio * 100).toInt()}%"
        } else {
            tvProgress.visibility = View.GONE
        }
    }
}
