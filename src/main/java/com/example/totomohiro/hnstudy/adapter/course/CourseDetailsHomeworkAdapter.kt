/*
 * Binds each homework of a course to a row whose state label and its colour both come from one
 * submitted flag.
 */
package com.example.totomohiro.hnstudy.adapter.course

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.base.util.BaseUtil
import com.yz.net.bean.homework.HomeWorkListBean

/**
 * 课程作业列表：作业名和提交状态（answerState 1 = 已提交）
 */
class CourseDetailsHomeworkAdapter(data: MutableList<HomeWorkListBean>) :
    BaseQuickAdapter<HomeWorkListBean, BaseViewHolder>(R.layout.item_course_details_homework, data) {
    override fun convert(holder: BaseViewHolder, item: HomeWorkListBean) {
        // Any answerState other than 1, including 0 or an unknown code, counts as not submitted
        // and uses the ff999999 colour.
        val submitted = item.answerState == 1
        holder.setText(R.id.tv_title, item.homeworkName)
            .setText(R.id.tv_state, if (submitted) "已提交" else "未提交")
            .setTextColor(R.id.tv_state, BaseUtil.getResColor(if (submitted) R.color.ff54aaf5 else com.yz.base.R.color.ff999999))
    }
}
