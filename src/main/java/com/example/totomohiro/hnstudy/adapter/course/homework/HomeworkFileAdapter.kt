/*
 * Binds the homework file grid; taps on the image and on the delete mark reach the screen through
 * the child click ids registered in init.
 */
package com.example.totomohiro.hnstudy.adapter.course.homework

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils

/**
 * 作业文件九宫格
 *
 * An empty path is the add slot. Images are loaded from their path, other files show the file
 * mark. The delete mark shows only when editable, and never on the add slot.
 */
class HomeworkFileAdapter(data: MutableList<String>, private val editable: Boolean) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_homework_file, data) {

    init {
        addChildClickViewIds(R.id.iv_img, R.id.iv_delete)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val ivImg = holder.getView<ImageView>(R.id.iv_img)
        when {
            item.isEmpty() -> ivImg.setImageResource(R.drawable.ic_homework_add)
            // The extension is the text after the last '.', lowercased, so "A.JPG" loads as an
            // image while "report.pdf" or a name with no dot shows the file mark.
            item.substringAfterLast('.').lowercase() in listOf("jpg", "png", "gif", "jpeg") ->
                ShowImageUtils.showImage(ivImg, context, item)
            else -> ivImg.setImageResource(R.drawable.ic_homework_file)
        }
        holder.setGone(R.id.iv_delete, !editable || item.isEmpty())
    }
}
