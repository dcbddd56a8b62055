/*
 * Binds each Activity to an item_activity row. convert loads the thumbnail and picks a status
 * label and style from status and enrollment counts. It then fills the title, type, time range,
 * closing date, contact and two fees through chained holder setters. Every status branch sets
 * text, background and text color together, because rows are reused and a branch that skipped one
 * would keep the previous item's look.
 */
package com.example.totomohiro.hnstudy.adapter.activity

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.activity.Activity

class ActivityAdapter(data: MutableList<Activity>) :
    BaseQuickAdapter<Activity, BaseViewHolder>(R.layout.item_activity, data) {
    override fun convert(holder: BaseViewHolder, item: Activity) {
        val iv_img: ImageView = holder.getView(R.id.iv_img)
        val tv_status: TextView = holder.getView(R.id.tv_status)
        // Requests the thumbnail by appending a type parameter to the stored publicity image URL
        // before handing it to the loader.
        ShowImageUtils.showImage(iv_img, context, item.activityPublicize + "&type=thumb")
        when (item.status) {
            1 -> {
                // Status 1 splits on an exact match of capacity and enrollment. With maxPeopleNum
                // 30 and enrollNum 30 the row gets activity_status_5, while 29 of 30, or any other
                // mismatch, gets activity_status_1.
                if (item.maxPeopleNum == item.enrollNum) {
                    tv_status.text = BaseUtil.getResString(R.string.activity_status_5)
                    tv_status.setBackgroundResource(R.drawable.bg_activity_status_1)
                    tv_status.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
                } else {
                    tv_status.text = BaseUtil.getResString(R.string.activity_status_1)
                    tv_status.setBackgroundResource(R.drawable.bg_activity_status_2)
                    tv_status.setTextColor(BaseUtil.getResColor(R.color.ff7199fe))
                }
            }
            2 -> {
                tv_status.text = BaseUtil.getResString(R.string.activity_status_2)
                tv_status.setBackgroundResource(R.drawable.bg_activity_status_1)
                tv_status.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            }
            3 -> {
                tv_status.text = BaseUtil.getResString(R.string.activity_status_3)
                tv_status.setBackgroundResource(R.drawable.bg_activity_status_2)
                tv_status.setTextColor(BaseUtil.getResColor(R.color.ff7199fe))
            }
            else -> {
                tv_status.text = BaseUtil.getResString(R.string.activity_status_4)
                tv_status.setBackgroundResource(R.drawable.bg_activity_status_1)
                tv_status.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            }
        }
        // Only the exact string "1" selects activity_type_1, and every other value, null included,
        // shows activity_type_2. The time range joins staerTime and endTime with " - ".
        // enrollFeeUser fills tv_activity_cost and enrollFee fills tv_alumni_cost, each followed
        // by the per-person suffix.
        holder.setText(R.id.tv_title, item.activityName)
            .setText(
                R.id.tv_type,
                if (item.activityType == "1") BaseUtil.getResString(R.string.activity_type_1) else BaseUtil.getResString(
                    R.string.activity_type_2
                )
            )
            .setText(R.id.tv_time, item.staerTime + " - " + item.endTime)
            .setText(
                R.id.tv_close_time,
                DateTimeUtils.timeFormat("yyyy-MM-dd", item.closingDate)
            )
            .setText(R.id.tv_contact, item.contact)
            .setText(R.id.tv_activity_cost, item.enrollFeeUser.toString() + "元/人")
            .setText(R.id.tv_alumni_cost, item.enrollFee.toString() + "元/人")
    }
}
