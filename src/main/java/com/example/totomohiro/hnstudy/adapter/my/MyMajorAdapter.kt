/*
 * Binds each major's name into a single-title row.
 */
package com.example.totomohiro.hnstudy.adapter.my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.MajorBean

class MyMajorAdapter(data: MutableList<MajorBean>) : BaseQuickAdapter<MajorBean, BaseViewHolder>(R.layout.item_my_major, data) {
    override fun convert(holder: BaseViewHolder, item: MajorBean) {
        // title is used only when majorName is null; an empty majorName is shown as it is.
        holder.setText(R.id.tv_title, item.majorName ?: item.title)
    }
}
