/*
 * Binds the user's courses into item_my_course rows, loading each courseCoverUrl through the
 * shared image loader with the adapter's context and setting courseName as the title.
 */
package com.example.totomohiro.hnstudy.adapter.course

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.net.bean.course.Course

/**
 * 我的课程列表：封面和课程名
 */
class MyCourseListAdapter(data: MutableList<Course>) :
    BaseQuickAdapter<Course, BaseViewHolder>(R.layout.item_my_course, data) {
    override fun convert(holder: BaseViewHolder, item: Course) {
        ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_cover), context, item.courseCoverUrl)
        holder.setText(R.id.tv_title, item.courseName)
    }
}
