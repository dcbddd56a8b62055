/*
 * Binds a training certificate into ApplyListAdapter's shared row: the certificate name as title,
 * the issuing agency as content, and getTime run through the inherited month helper as the time
 * line.
 */
package com.example.totomohiro.hnstudy.adapter.apply

import android.content.Context
import com.yz.net.bean.apply.TrainingCertListBean

class TrainingCertListAdapter(context: Context, list: List<TrainingCertListBean>) :
    ApplyListAdapter<TrainingCertListBean>(context, list) {

    override fun bind(holder: ViewHolder, item: TrainingCertListBean) {
        holder.tvTitle.text = item.certificationName
        holder.tvContent.text = item.issuingAgency
        holder.tvTime.text = month(item.getTime)
    }
}
