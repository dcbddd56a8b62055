/*
 * Fills each grid or list entry on the "mine" screen with a title taken from a string resource id
 * and an icon taken from a drawable resource id.
 */
package com.example.totomohiro.hnstudy.adapter.my

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.google.android.material.textview.MaterialTextView
import com.yz.net.bean.MineEntity

class MineListAdapter(data: MutableList<MineEntity>) : BaseQuickAdapter<MineEntity, BaseViewHolder>(R.layout.item_mine, data) {
    override fun convert(holder: BaseViewHolder, item: MineEntity) {
        holder.getView<MaterialTextView>(R.id.tv_title).setText(item.stringId)
        // The icon is placed above the title. The zeros leave the left, right and bottom positions
        // without a drawable.
        holder.getView<MaterialTextView>(R.id.tv_title).setCompoundDrawablesWithIntrinsicBounds(0, item.imageId, 0, 0)
    }
}
