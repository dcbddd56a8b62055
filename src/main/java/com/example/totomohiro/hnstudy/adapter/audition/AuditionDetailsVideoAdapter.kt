/*
 * Binds each trial video row only from the item's own isSelect and isPlaying flags, so the screen
 * moves the highlight by changing those flags and notifying the adapter.
 */
package com.example.totomohiro.hnstudy.adapter.audition

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.base.util.BaseUtil
import com.yz.net.bean.online.VideoOnline

/**
 * 试听课视频列表：选中的一行用强调色，正在播放的一行显示播放标记
 */
class AuditionDetailsVideoAdapter(data: MutableList<VideoOnline>) :
    BaseQuickAdapter<VideoOnline, BaseViewHolder>(R.layout.item_audition_video, data) {
    override fun convert(holder: BaseViewHolder, item: VideoOnline) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle.text = item.onlineTitle
        tvTitle.setTextColor(BaseUtil.getResColor(if (item.isSelect) R.color.ff54aaf5 else com.yz.base.R.color.ff666666))
        // The mark needs both flags, so a video still flagged playing but no longer selected hides
        // it.
        holder.setVisible(R.id.tv_playing, item.isSelect && item.isPlaying)
    }
}
