/*
 * Binds the student's classes; taps on the switch button reach the screen through the child click
 * id registered in init.
 */
package com.example.totomohiro.hnstudy.adapter.my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.ClassBean

/**
 * The student's classes; every class but the default one offers "switch to this class".
 */
class MyClassesAdapter(data: MutableList<ClassBean>) : BaseQuickAdapter<ClassBean, BaseViewHolder>(R.layout.item_my_class, data) {

    init {
        addChildClickViewIds(R.id.tv_switch_to_this_class)
    }

    override fun convert(holder: BaseViewHolder, item: ClassBean) {
        // title is used only when className is null, so an empty className still shows empty; the
        // button is hidden only for isDefault 1.
        holder.setText(R.id.tv_title, item.className ?: item.title)
            .setText(R.id.tv_content, item.majorName)
            .setGone(R.id.tv_switch_to_this_class, item.isDefault == 1)
    }
}
