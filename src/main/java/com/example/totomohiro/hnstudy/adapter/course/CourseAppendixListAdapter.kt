/*
 * Lists attachment paths, numbering each row from its adapter position and showing only the file
 * name.
 */
package com.example.totomohiro.hnstudy.adapter.course

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R

/**
 * 附件列表：每行显示 "附件N" 和文件名（路径的最后一段）
 */
class CourseAppendixListAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_course_appendix, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // bindingAdapterPosition is zero-based, so the first row reads 附件1; a path with no '/' is
        // shown whole, and "a/b/c.pdf" shows "c.pdf".
        holder.setText(R.id.tv_title, "附件${holder.bindingAdapterPosition + 1}")
            .setText(R.id.tv_file_name, item.substringAfterLast('/'))
    }
}
