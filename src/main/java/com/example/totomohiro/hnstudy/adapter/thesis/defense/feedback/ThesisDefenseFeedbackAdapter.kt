/*
 * Binds thesis defense feedback files; taps on the download button reach the screen through the
 * child click id registered in init.
 */
package com.example.totomohiro.hnstudy.adapter.thesis.defense.feedback

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.thesisDefense.ThesisDefenseFeedback

/**
 * The feedback documents of a stage; each row names its document and offers it for download.
 */
class ThesisDefenseFeedbackAdapter(list: ArrayList<ThesisDefenseFeedback>) :
    BaseQuickAdapter<ThesisDefenseFeedback, BaseViewHolder>(R.layout.item_thesis_defense_feedback, list) {

    init {
        addChildClickViewIds(R.id.tv_download_feedback_file)
    }

    override fun convert(holder: BaseViewHolder, item: ThesisDefenseFeedback) {
        // The title is the last path part of feedbackUrl; a null or empty feedbackUrl both blanks
        // the title and hides the download button.
        holder.setText(R.id.tv_title, item.feedbackUrl?.substringAfterLast('/'))
            .setGone(R.id.tv_download_feedback_file, item.feedbackUrl.isNullOrEmpty())
    }
}
