/*
 * Binds each school as a title and content row: its name and its schoolEnName.
 */
package com.example.totomohiro.hnstudy.adapter.my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.SchoolBean

class MySchoolAdapter(data: MutableList<SchoolBean>) : BaseQuickAdapter<SchoolBean, BaseViewHolder>(R.layout.item_my_school, data) {
    override fun convert(holder: BaseViewHolder, item: SchoolBean) {
        // title is used only when schoolName is null, not when it is empty.
        holder.setText(R.id.tv_title, item.schoolName ?: item.title)
            .setText(R.id.tv_content, item.schoolEnName)
    }
}
