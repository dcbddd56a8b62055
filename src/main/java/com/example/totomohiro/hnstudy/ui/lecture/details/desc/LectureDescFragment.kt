/*
 * Shows a lecture's description text in a WebView that Utils configures.
 */
package com.example.totomohiro.hnstudy.ui.lecture.details.desc

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.BaseFragment
import com.yz.base.util.BaseUtil

class LectureDescFragment(private val layoutRes: Int) : BaseFragment() {

    /**
     * This no-argument constructor uses the default layout, which the framework needs when it
     * recreates the fragment.
     */
    constructor() : this(R.layout.fragment_lecture_desc)

    private var mWebView: WebView? = null
    private var lectureDesc: String? = null
    override fun getLayoutRes(): Int = layoutRes


    override fun initView(mRootView: View) {
        mWebView = mRootView.findViewById(R.id.web_view)
        Utils.setLoadDataWebViewSetting(mWebView, activity)
    }

    override fun initData() {
        BaseUtil.loadDataWithBaseURLAddHead(mWebView, lectureDesc)
    }

    /**
     * The text is kept so initData can load it once initView has found the WebView. Loading it
     * here as well covers a bundle that arrives after the view already exists.
     */
    override fun setBundle(bundle: Bundle?) {
        lectureDesc = bundle?.getString("lectureDesc")
        BaseUtil.loadDataWithBaseURLAddHead(mWebView, lectureDesc)
    }


}
