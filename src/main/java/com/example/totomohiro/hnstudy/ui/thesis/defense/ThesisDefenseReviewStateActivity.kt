/*
 * Shows the defense result by taking the "defenseReviewState" text from the intent extras,
 * displaying it as is, and picking a success, fail or wait image by matching that text. initData
 * relies on mIvReviewState having been found in initView; if it is still null, the image calls are
 * skipped.
 */
package com.example.totomohiro.hnstudy.ui.thesis.defense

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.example.totomohiro.hnstudy.R
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.yz.base.BaseActivity
import com.yz.base.util.KLog

/**
 * 复审状态
 */
class ThesisDefenseReviewStateActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_thesis_defense_review_state) :
    BaseActivity() {
    /**
     * Set in initView and read in initData to choose the image.
     */
    private var mIvReviewState: ShapeableImageView? = null


    @LayoutRes
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): String {
        return getString(R.string.defense_result)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mIvReviewState = findViewById(R.id.iv_review_state)

    }

    override fun initData() {
        val extras = intent.extras
        // A missing extras bundle or a missing key both give "", which then falls to the wait
        // image.
        val defenseReviewState = extras?.getString("defenseReviewState", "") ?:""
        KLog.eLog("defenseReviewState=$defenseReviewState")
        val tvReviewState = findViewById<MaterialTextView?>(R.id.tv_review_state)
        tvReviewState?.text = defenseReviewState
        // "已答辩通过" and "答辩后待修改" both show the success image. Only "答辩未通过" shows the fail image, and
        // any other text shows the wait image.
        when (defenseReviewState) {
            "已答辩通过","答辩后待修改" -> {
                mIvReviewState?.setImageResource(R.mipmap.pic_thesis_defense_review_state_success)
            }
            "答辩未通过" -> {
                mIvReviewState?.setImageResource(R.mipmap.pic_thesis_defense_review_state_fail)
            }
            else -> {
                mIvReviewState?.setImageResource(R.mipmap.pic_thesis_defense_review_state_wait)
            }
        }
    }

}
