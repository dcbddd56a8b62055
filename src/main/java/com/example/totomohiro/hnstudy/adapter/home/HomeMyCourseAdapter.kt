/*
 * Binds the user's courses for the home tab into item_home_my_course, filling the same cover, name
 * and teacher fields as bindCourse, but with no not-started label.
 */
package com.example.totomohiro.hnstudy.adapter.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.net.bean.course.Course

/**
 * The user's courses on the home tab: cover, name and teacher.
 */
class HomeMyCourseAdapter : BaseQuickAdapter<Course, BaseViewHolder>(R.layout.item_home_my_course) {

    override fun convert(holder: BaseViewHolder, item: Course) {
        ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_img), context, item.courseCoverUrl)
        holder.setText(R.id.tv_title, item.courseName)
            .setText(R.id.tv_teacher_name, item.professor)
    }
}
