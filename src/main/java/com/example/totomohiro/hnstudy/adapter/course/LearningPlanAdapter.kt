/*
 * Binds learning plan courses and holds bindCourse, the extension that both this adapter and
 * CourseKnowledgeMyCourseAdapter call from convert to fill item_course.
 */
package com.example.totomohiro.hnstudy.adapter.course

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.net.bean.course.Course

/**
 * Courses of the learning plan. showStatus: show the "not started yet" label on courses that
 * can't be opened (begin_enable != 1).
 */
class LearningPlanAdapter(data: MutableList<Course>, private val showStatus: Boolean) :
    BaseQuickAdapter<Course, BaseViewHolder>(R.layout.item_course, data) {

    override fun convert(holder: BaseViewHolder, item: Course) = bindCourse(holder, item, showStatus)
}

/** Shared row of the course lists: cover, name, teacher and, if asked, the not-started label. */
internal fun BaseQuickAdapter<Course, BaseViewHolder>.bindCourse(holder: BaseViewHolder, item: Course, showStatus: Boolean) {
    // As an extension of the base adapter, bindCourse can pass the adapter's context to the image
    // loader with the cover address.
    ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_img), context, item.courseCoverUrl)
    // tv_status is gone when showStatus is false or begin_enable is 1, so it shows only for a case
    // such as showStatus true with begin_enable 0.
    holder.setText(R.id.tv_title, item.courseName)
        .setText(R.id.tv_teacher_name, item.professor)
        .setGone(R.id.tv_status, !showStatus || item.begin_enable == 1)
}
