package com.example.totomohiro.hnstudy.ui.audition.details.content

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.BaseFragment
import com.yz.base.util.BaseUtil

class AuditionContentFragment @JvmOverloads constructor(private val layoutRes: Int =R.layout.fragment_audition_content) : BaseFragment() {

    private var mWebView: WebView? = null
    private var mTrialDetail: String? = null


    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun initView(mRootView: View) {
        mWebView = mRootView.findViewById(R.id.web_view)
        Utils.setLoadDataWebViewSetting(mWebView, activity)
    }

    override fun initData() {
        BaseUtil.loadDataWithBaseURLAddHead(mWebView, mTrialDetail)
    }

    /**
     * The text is loaded here as well as in initData, so it is shown whichever of the bundle or
     * the view arrives later. A bundle without the text (as sent on each video selection) keeps
     * the text already shown.
     */
    override fun setBundle(bundle: Bundle?) {
        mTrialDetail = bundle?.getString("trialDetail", mTrialDetail)
        BaseUtil.loadDataWithBaseURLAddHead(mWebView, mTrialDetail)
    }

}
