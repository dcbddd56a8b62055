/*
 * Honor rows: the honor name as the title, the issuing authority as the content, and the month of
 * getTime, which is empty when unset.
 */
package com.example.totomohiro.hnstudy.adapter.apply

import android.content.Context
import com.yz.net.bean.apply.HonorInfoListBean

class HonorListAdapter(context: Context, list: List<HonorInfoListBean>) :
    ApplyListAdapter<HonorInfoListBean>(context, list) {

    override fun bind(holder: ViewHolder, item: HonorInfoListBean) {
        holder.tvTitle.text = item.honorName
        holder.tvContent.text = item.authority
        holder.tvTime.text = month(item.getTime)
    }
}
