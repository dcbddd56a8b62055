/*
 * Binds live course rows with cover, name, start time, live state and a follow button; taps on
 * that button reach the screen through the child click id registered in init.
 */
package com.example.totomohiro.hnstudy.adapter.live

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.course.Course

/**
 * 直播课程列表
 *
 * liveStatus "w" is not started yet, "e" has ended, any other value is live now. A course not
 * followed yet (focus other than 1) offers the follow button.
 */
class LiveCourseListAdapter(data: ArrayList<Course>) :
    BaseQuickAdapter<Course, BaseViewHolder>(R.layout.item_live_course, data) {

    init {
        addChildClickViewIds(R.id.tv_focus_on)
    }

    override fun convert(holder: BaseViewHolder, item: Course) {
        ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_cover), context, item.courseCoverUrl)
        // beginTime is formatted to the minute; the when has no null case, so a null or unknown
        // liveStatus shows 直播中.
        holder.setText(R.id.tv_title, item.courseName)
            .setText(R.id.tv_time, DateTimeUtils.timeFormat("yyyy-MM-dd HH:mm", item.beginTime))
            .setText(
                R.id.tv_status, when (item.liveStatus) {
                    "w" -> "未开播"
                    "e" -> "已结束"
                    else -> "直播中"
                }
            )
        // Only focus 1 counts as followed; the button then reads 已关注 and is disabled, so this row
        // sends no further follow taps.
        val followed = item.focus == 1
        holder.setText(R.id.tv_focus_on, if (followed) "已关注" else "关注")
            .setEnabled(R.id.tv_focus_on, !followed)
    }
}
