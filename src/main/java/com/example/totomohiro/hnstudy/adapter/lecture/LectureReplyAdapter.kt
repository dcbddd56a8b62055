/*
 * Binds each reply row under a lecture comment with the avatar, replier name, content, date-only
 * time and the name of the user being replied to. Only the delete control reports clicks, and only
 * on rows whose userId matches the current user's id.
 */
package com.example.totomohiro.hnstudy.adapter.lecture

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.course.lecture.LectureComment
import android.widget.ImageView

class LectureReplyAdapter(data: MutableList<LectureComment>, private val userId: String) : BaseQuickAdapter<LectureComment, BaseViewHolder>(R.layout.item_reply_comment, data) {
    override fun convert(holder: BaseViewHolder, item: LectureComment) {
        ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_head), context, item.headPic, R.drawable.cusm_default)
        holder.setText(R.id.tv_user_name, item.studentName)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_time, DateTimeUtils.timeFormat("yyyy-MM-dd", item.createTime))
                .setText(R.id.tv_reply_user_name, item.replyStudentName)
        val delete = holder.getView<TextView>(R.id.tv_delete)
        if (userId == item.userId) {
            delete.visibility = View.VISIBLE
            // Here the position is read when the click happens, not when the row is bound.
            delete.setOnClickListener { setOnItemChildClick(delete, holder.absoluteAdapterPosition) }
        } else {
            delete.visibility = View.GONE
        }
    }
}
