/*
 * Shows one trial lesson title per row, in a list whose items may be null.
 */
package com.example.totomohiro.hnstudy.adapter.audition

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.online.VideoOnlineTrial

/**
 * 试听课列表
 */
class AuditionListAdapter(data: MutableList<VideoOnlineTrial?>) :
    BaseQuickAdapter<VideoOnlineTrial?, BaseViewHolder>(R.layout.item_audition, data) {
    override fun convert(holder: BaseViewHolder, item: VideoOnlineTrial?) {
        // A null item binds a null title, which leaves the row's title text empty rather than
        // failing.
        holder.setText(R.id.tv_title, item?.trialTitle)
    }
}
