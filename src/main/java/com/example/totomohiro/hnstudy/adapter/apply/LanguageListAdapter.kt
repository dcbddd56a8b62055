package com.example.totomohiro.hnstudy.adapter.apply

import android.content.Context
import com.yz.net.bean.apply.LanguageInfoListBean

class LanguageListAdapter(context: Context, list: List<LanguageInfoListBean>) :
    ApplyListAdapter<LanguageInfoListBean>(context, list) {

    override fun bind(holder: ViewHolder, item: LanguageInfoListBean) {
        holder.tvTitle.text = listOfNotNull(item.lanCategory, item.lanSubject).joinToString("  ")
        holder.tvContent.text = listOfNotNull(item.lanGrade, item.lanLevel).joinToString("  ")
        holder.tvTime.text = month(item.getTime)
    }
}
