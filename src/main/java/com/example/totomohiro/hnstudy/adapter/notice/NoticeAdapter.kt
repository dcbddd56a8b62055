/*
 * Binds each notice row with its title, a "发布人: " label followed by the creator's name, and a
 * date-and-minute time. A read-state image is also set from the notice's isRead string.
 */
package com.example.totomohiro.hnstudy.adapter.notice

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.notice.Notice

class NoticeAdapter(data: MutableList<Notice>) : BaseQuickAdapter<Notice, BaseViewHolder>(R.layout.item_notice, data) {
    override fun convert(holder: BaseViewHolder, item: Notice) {
        // The isReadImg view is visible only when isRead equals the string "0". Any other value,
        // null included, does not make it visible.
        holder.setText(R.id.messageTitle, item.title)
                .setText(R.id.messageContent, "发布人: " + item.creatorName)
                .setText(R.id.messageTime, DateTimeUtils.timeFormat("yyyy-MM-dd HH:mm", item.createTime))
                .setVisible(R.id.isReadImg, "0" == item.isRead)
    }
}
