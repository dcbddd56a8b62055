/*
 * Binds course rows into the shared item_course layout by delegating to bindCourse, so this list
 * and the learning plan look the same.
 */
package com.example.totomohiro.hnstudy.adapter.course

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.course.Course

/**
 * Course rows of the course-knowledge tab and of search results. showStatus as in
 * LearningPlanAdapter.
 */
class CourseKnowledgeMyCourseAdapter(data: MutableList<Course>, private val showStatus: Boolean) :
    BaseQuickAdapter<Course, BaseViewHolder>(R.layout.item_course, data) {

    /**
     * showStatus is fixed when the adapter is built.
     */
    override fun convert(holder: BaseViewHolder, item: Course) = bindCourse(holder, item, showStatus)
}
