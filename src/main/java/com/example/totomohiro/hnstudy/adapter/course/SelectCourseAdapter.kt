/*
 * Renders course videos as a list in which the selected entry swaps the colors of its title and
 * content text and takes the selected background.
 */
package com.example.totomohiro.hnstudy.adapter.course

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.base.util.BaseUtil
import com.yz.net.bean.course.CourseVideo

class SelectCourseAdapter(data: MutableList<CourseVideo>) :
    BaseQuickAdapter<CourseVideo, BaseViewHolder>(R.layout.item_select_course, data) {
    override fun convert(holder: BaseViewHolder, item: CourseVideo) {
        val contentText = holder.getView<TextView>(R.id.contentText)
        val titleText = holder.getView<TextView>(R.id.titleText)

        contentText.text = item.videoTitle

        // isSelect is read only at bind time, so a change to it shows only after the row is
        // rebound. Both branches set all three styles, so reused rows carry no stale selection
        // look.
        if (item.isSelect) {
            titleText.setTextColor(BaseUtil.getResColor(R.color.white))
            titleText.setBackgroundResource(R.mipmap.list_select_back)
            contentText.setTextColor(BaseUtil.getResColor(R.color.ff54aaf5))
        } else {
            titleText.setTextColor(BaseUtil.getResColor(R.color.ff54aaf5))
            titleText.setBackgroundResource(R.mipmap.list_back)
            contentText.setTextColor(BaseUtil.getResColor(R.color.white))
        }
    }
}
