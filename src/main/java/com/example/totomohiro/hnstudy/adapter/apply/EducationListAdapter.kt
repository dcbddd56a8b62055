/*
 * Education rows: the school as the title, the major and the education label as the content, and
 * the begin and end months as the time.
 */
package com.example.totomohiro.hnstudy.adapter.apply

import android.content.Context
import android.view.View
import com.yz.net.bean.apply.EducationInfoBean

class EducationListAdapter(context: Context, list: List<EducationInfoBean>) :
    ApplyListAdapter<EducationInfoBean>(context, list) {

    override fun bind(holder: ViewHolder, item: EducationInfoBean) {
        holder.tvTitle.text = item.schoolName
        // listOfNotNull drops a missing major or a label that is not loaded yet, so no stray
        // separator appears; with both missing the content is empty.
        holder.tvContent.text = listOfNotNull(item.majorName, label("education", item.education)).joinToString("  ")
        // Unset times give empty months, so a missing end leaves only the begin month and the
        // dash.
        holder.tvTime.text = "${month(item.beginTime)} - ${month(item.endTime)}"
    }

    /**
     * This screen's listener names its methods without "on".
     */
    interface OnSelectListener : ApplyListAdapter.OnSelectListener {
        fun itemListener(view: View, position: Int)
        fun itemLongListener(view: View, position: Int)
        /**
         * These default overrides forward the base callbacks, so implementers write only the two
         * shorter methods.
         */
        override fun onItemListener(view: View, position: Int) = itemListener(view, position)
        override fun onItemLongListener(view: View, position: Int) = itemLongListener(view, position)
    }
}
