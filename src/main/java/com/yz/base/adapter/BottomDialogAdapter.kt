/*
 * Binds each string of a BottomDialog's choice list to the tv_item text of one item_bottom_dialog
 * row.
 */
package com.yz.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yz.base.R

/**
 * The choices of a BottomDialog, one text row each.
 */
class BottomDialogAdapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_dialog, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_item, item)
    }
}
