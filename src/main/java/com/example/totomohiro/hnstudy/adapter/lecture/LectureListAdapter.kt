/*
 * Binds each Lecture into an item_lecture row, loading lectureCoverUrl into iv_cover through the
 * shared image loader with the adapter's context; the items are passed in at construction.
 */
package com.example.totomohiro.hnstudy.adapter.lecture

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.net.bean.course.lecture.Lecture

/**
 * 讲堂列表：封面和名称
 */
class LectureListAdapter(data: MutableList<Lecture>) :
    BaseQuickAdapter<Lecture, BaseViewHolder>(R.layout.item_lecture, data) {
    override fun convert(holder: BaseViewHolder, item: Lecture) {
        ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_cover), context, item.lectureCoverUrl)
        holder.setText(R.id.tv_title, item.lectureName)
    }
}
