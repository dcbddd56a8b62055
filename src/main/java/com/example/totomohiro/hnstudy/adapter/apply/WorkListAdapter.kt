/*
 * Binds a student work entry into ApplyListAdapter's shared row: the company, then the department
 * and position, then the begin–end span.
 */
package com.example.totomohiro.hnstudy.adapter.apply

import android.content.Context
import com.yz.net.bean.apply.StudentWorkListBean

class WorkListAdapter(context: Context, list: List<StudentWorkListBean>) :
    ApplyListAdapter<StudentWorkListBean>(context, list) {

    override fun bind(holder: ViewHolder, item: StudentWorkListBean) {
        holder.tvTitle.text = item.companyName
        // Nulls are dropped before the two-space join, so a null department shows only the
        // position.
        holder.tvContent.text = listOfNotNull(item.department, item.position).joinToString("  ")
        holder.tvTime.text = "${month(item.beginTime)} - ${month(item.endTime)}"
    }
}
