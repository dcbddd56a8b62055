/*
 * Binds each course into a certificate row using only courseTitle; the adapter starts with no
 * items, so a list must be set on the base adapter before rows appear.
 */
package com.example.totomohiro.hnstudy.adapter.certificate

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.course.Course

/**
 * One certificate per finished course, titled with the course.
 */
class MyCertificateAdapter : BaseQuickAdapter<Course, BaseViewHolder>(R.layout.item_my_certificate) {
    override fun convert(holder: BaseViewHolder, item: Course) {
        holder.setText(R.id.tv_title, item.courseTitle)
    }
}
