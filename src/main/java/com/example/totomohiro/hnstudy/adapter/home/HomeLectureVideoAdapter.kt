/*
 * Binds lecture videos for the home tab, loading each lectureCoverUrl through the shared image
 * loader with the adapter's context and setting lectureName; the adapter starts with no items
 * until a list is set on it.
 */
package com.example.totomohiro.hnstudy.adapter.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.net.bean.course.lecture.Lecture

/**
 * Lecture videos on the home tab (two columns): cover and name.
 */
class HomeLectureVideoAdapter : BaseQuickAdapter<Lecture, BaseViewHolder>(R.layout.item_home_lecture_video) {

    override fun convert(holder: BaseViewHolder, item: Lecture) {
        ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_img), context, item.lectureCoverUrl)
        holder.setText(R.id.tv_title, item.lectureName)
    }
}
