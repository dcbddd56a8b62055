/*
 * Binds each lecture comment row: the avatar, name, content and a date-only time ("yyyy-MM-dd"),
 * plus delete, reply, like and expand-replies controls. Every control's click goes through
 * setOnItemChildClick with the row position. That call hands the click to whatever child-click
 * listener the owner of this adapter registers, so that listener decides what each click does. The
 * current user's id is fixed at construction and decides which rows show a delete action.
 */
package com.example.totomohiro.hnstudy.adapter.lecture

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.course.lecture.LectureComment

class LectureCommentAdapter(data: MutableList<LectureComment>, private val userId: String) : BaseQuickAdapter<LectureComment, BaseViewHolder>(R.layout.item_lecture_comment, data) {
    override fun convert(holder: BaseViewHolder, item: LectureComment) {
        ShowImageUtils.showImage(holder.getView<ImageView>(R.id.iv_head), context, item.headPic, R.drawable.cusm_default)
        holder.setText(R.id.tv_name, item.studentName)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_time, DateTimeUtils.timeFormat("yyyy-MM-dd", item.createTime))
        val delete = holder.getView<TextView>(R.id.tv_delete)
        // The position is read once, when the row is bound, and each of this row's listeners
        // reports it. If items shift without this row being bound again, clicks report the
        // position from the last bind.
        val position = holder.absoluteAdapterPosition
        // Delete shows only when the comment's userId equals the current user's. Otherwise it is
        // set to GONE and gets no new listener.
        if (userId == item.userId) {
            delete.visibility = View.VISIBLE
            delete.setOnClickListener { setOnItemChildClick(delete, position) }
        } else {
            delete.visibility = View.GONE
        }
        val reply = holder.getView<ImageView>(R.id.iv_comment)
        reply.setOnClickListener { setOnItemChildClick(reply, position) }

        val ivZan = holder.getView<ImageView>(R.id.iv_zan)
        ivZan.setOnClickListener { setOnItemChildClick(ivZan, position) }
        val tvZan = holder.getView<TextView>(R.id.tv_zan_num)
        tvZan.setOnClickListener { setOnItemChildClick(tvZan, position) }
        // The like count is shown as a plain number. For example, diggs 12 shows "12".
        tvZan.text = item.diggs.toString()
        // A value of 0 means not liked and uses the grey icon and text colour. Any other value
        // uses the liked icon and the primary colour.
        if (item.isDigg() == 0) {
            ivZan.setImageResource(R.mipmap.ic_lecture_un_zan)
            tvZan.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff999999))
        } else {
            ivZan.setImageResource(R.mipmap.ic_lecture_zan)
            tvZan.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.colorPrimary))
        }

        val llReply = holder.getView<LinearLayout>(R.id.ll_expand_reply)
        // A null or empty reply list hides the expand row. Three replies give the label "展开3条回复".
        if (item.replyList.isNullOrEmpty()) {
            llReply.visibility = View.GONE
        } else {
            llReply.visibility = View.VISIBLE
            holder.setText(R.id.tv_expand_reply, "展开" + item.replyList?.size + "条回复")
            llReply.setOnClickListener { setOnItemChildClick(llReply, position) }
        }
    }
}
