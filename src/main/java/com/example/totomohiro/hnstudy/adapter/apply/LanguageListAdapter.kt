/*
 * Language rows, filled mostly from dictionary labels, so they show keys as labels only after
 * setLabels has loaded each type.
 */
package com.example.totomohiro.hnstudy.adapter.apply

import android.content.Context
import com.yz.net.bean.apply.LanguageInfoListBean

class LanguageListAdapter(context: Context, list: List<LanguageInfoListBean>) :
    ApplyListAdapter<LanguageInfoListBean>(context, list) {

    override fun bind(holder: ViewHolder, item: LanguageInfoListBean) {
        // Title: the category and subject labels, each left out until its dictionary is loaded.
        holder.tvTitle.text = listOfNotNull(label("language_type", item.lanCategory), label("foreign_test_type", item.lanSubject)).joinToString("  ")
        // Content: the raw grade and the level label, joined by two spaces.
        holder.tvContent.text = listOfNotNull(item.lanGrade, label("language_level", item.lanLevel)).joinToString("  ")
        holder.tvTime.text = month(item.getTime)
    }
}
