/*
 * Shows Cms entries in the home list with a thumbnail, title and prefixed publish date, starting
 * with no items.
 */
package com.example.totomohiro.hnstudy.adapter.home

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.cms.Cms

class HomeCmsAdapter : BaseQuickAdapter<Cms, BaseViewHolder>(R.layout.item_home_cms) {

    override fun convert(holder: BaseViewHolder, item: Cms) {
        val iv_img: ImageView = holder.getView(R.id.iv_img)

        ShowImageUtils.showImage(iv_img, context, item.cmsIco + "&type=thumb")
        holder.setText(R.id.tv_title, item.cmsTitle)
            .setText(
                R.id.tv_time,
                "发布时间：" + DateTimeUtils.timeFormat("yyyy-MM-dd", item.createTime)
            )
        val view_line: View = holder.getView(R.id.view_line)
        // INVISIBLE hides the last row's divider but keeps its space. Every other row sets VISIBLE
        // again, so recycled views get it back. With 3 items, only position 2 hides it.
        if (holder.absoluteAdapterPosition == data.size - 1) {
            view_line.visibility = View.INVISIBLE
        } else {
            view_line.visibility = View.VISIBLE
        }
    }
}
