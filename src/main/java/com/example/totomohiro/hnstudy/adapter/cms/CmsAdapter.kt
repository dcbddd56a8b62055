/*
 * Shows Cms entries as rows with a thumbnail, title and date, and hides the divider under the
 * final row.
 */
package com.example.totomohiro.hnstudy.adapter.cms

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.cms.Cms

class CmsAdapter(data: MutableList<Cms>) :
    BaseQuickAdapter<Cms, BaseViewHolder>(R.layout.item_cms, data) {

    override fun convert(holder: BaseViewHolder, item: Cms) {
        val iv_img: ImageView = holder.getView(R.id.iv_img)

        ShowImageUtils.showImage(iv_img, context, item.cmsIco + "&type=thumb")
        // The divider is gone only when the position equals the last index, for example position 4
        // of 5 items. setGone runs for every row, so reused views get the line back.
        holder.setText(R.id.tv_title, item.cmsTitle)
            .setText(
                R.id.tv_time,
                DateTimeUtils.timeFormat("yyyy-MM-dd", item.createTime)
            )
            .setGone(R.id.view_line, holder.bindingAdapterPosition == data.size - 1)
    }

}
