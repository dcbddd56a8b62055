/*
 * Lists enrollment records as numbered rows showing each name and the full creation timestamp. It
 * starts with no items, which the base adapter receives later.
 */
package com.example.totomohiro.hnstudy.adapter.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.activity.ActivityEnroll

class ActivityEnrollAdapter : BaseQuickAdapter<ActivityEnroll, BaseViewHolder>(R.layout.item_activity_enroll) {

    override fun convert(holder: BaseViewHolder, item: ActivityEnroll) {
        // Row numbers are one-based from the bound position, so the first record shows 1.
        holder.setText(R.id.tv_num, (holder.bindingAdapterPosition + 1).toString())
            .setText(R.id.tv_user_name, item.name)
            .setText(
                R.id.tv_time,
                DateTimeUtils.timeFormat("yyyy-MM-dd HH:mm:ss", item.createTime)
            )
    }
}
