/*
 * Binds trial lessons for the home tab, loading trialCoverUrl with the adapter's context and
 * setting trialTitle; unlike AuditionListAdapter it takes non-null items and starts empty.
 */
package com.example.totomohiro.hnstudy.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.net.bean.online.VideoOnlineTrial

/**
 * Trial lessons: cover and title.
 */
class HomeAuditionCourseAdapter : BaseQuickAdapter<VideoOnlineTrial, BaseViewHolder>(R.layout.item_home_audition_course) {

    override fun convert(holder: BaseViewHolder, item: VideoOnlineTrial) {
        ShowImageUtils.showImage(holder.getView<android.widget.ImageView>(R.id.iv_img), context, item.trialCoverUrl)
        holder.setText(R.id.tv_title, item.trialTitle)
    }
}
