/*
 * Binds event rows for the home tab; the adapter starts with no items, so rows appear only after a
 * list is set on the base adapter.
 */
package com.example.totomohiro.hnstudy.adapter.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.activity.Activity

/**
 * Popular events on the home tab: poster, name and date.
 */
class HomeActivityAdapter : BaseQuickAdapter<Activity, BaseViewHolder>(R.layout.item_home_activity) {

    override fun convert(holder: BaseViewHolder, item: Activity) {
        ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_img), context, item.activityPublicize)
        // activityDate goes through timeFormat with a date-only pattern, so the time of day is
        // dropped.
        holder.setText(R.id.tv_title, item.activityName)
            .setText(R.id.tv_time, DateTimeUtils.timeFormat("yyyy-MM-dd", item.activityDate))
    }
}
