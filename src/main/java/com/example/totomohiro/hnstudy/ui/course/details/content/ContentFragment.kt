/*
 * Shows course content HTML, taken from the bundle's "content" string, in a WebView set up by
 * Utils.setLoadDataWebViewSetting.
 */
package com.example.totomohiro.hnstudy.ui.course.details.content

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.BaseFragment
import com.yz.base.util.BaseUtil

class ContentFragment(private val layoutRes: Int = R.layout.fragment_course_content) : BaseFragment() {


    override fun getLayoutRes(): Int = layoutRes

    private var webView: WebView? = null

    override fun initView(mRootView: View) {
        webView = mRootView.findViewById(R.id.web_view)
        Utils.setLoadDataWebViewSetting(webView, activity)
        BaseUtil.loadDataWithBaseURLAddHead(webView, content)
    }

    override fun initData() {
    }

    private var content: String? = null

    /**
     * Both setBundle and initView load the stored content, so the page shows it whichever runs
     * last; if setBundle runs first, webView is still null there and initView repeats the load.
     */
    override fun setBundle(bundle: Bundle?) {
        content = bundle?.getString("content")
        BaseUtil.loadDataWithBaseURLAddHead(webView, content)
    }

}
