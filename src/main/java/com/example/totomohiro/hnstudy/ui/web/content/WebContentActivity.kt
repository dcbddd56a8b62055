/*
 * Shows the HTML description of one major, class, school or business-pics entry in a WebView.
 * getBundle fills the title, id and type from the intent extras, and initData uses the type to
 * pick one presenter request. The presenter answers through getContent, which loads the returned
 * HTML, or through onError, which shows a toast.
 */
package com.example.totomohiro.hnstudy.ui.web.content

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.ToastUtil

class WebContentActivity(private val layoutRes: Int = R.layout.activity_web_content) :
    BaseMVPActivity<WebContentContract.View, WebContentPresenter>(), WebContentContract.View {

    private var mTitle: String? = null
    private var mId = 0
    private var mType = 1
    private var mWebView: WebView? = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): String? {
        return mTitle
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        mWebView = findViewById(R.id.web_view)
        Utils.setLoadDataWebViewSetting(mWebView, activity)
    }

    override fun initData() {
        // Type codes: 1 is major, 2 is class, 3 is school, 4 is business pics. Any other value
        // sends no request and loads nothing. With no "type" extra, getBundle leaves 1, so a major
        // is loaded.
        when (mType) {
            1 -> {
                mPresenter?.getMajorInfo(mId)
            }
            2 -> {
                mPresenter?.getClassInfo(mId)
            }
            3 -> {
                mPresenter?.getSchoolInfo(mId)
            }
            4 -> {
                mPresenter?.getBusinessPicsInfo(mId)
            }
        }
    }

    override fun getBundle(intent: Intent) {
        mTitle = intent.extras?.getString("title", "") ?: ""
        mId = intent.extras?.getInt("id", 0) ?: 0
        mType = intent.extras?.getInt("type", 1) ?: 1
    }

    /**
     * Releases the WebView's resources once the screen is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        mWebView?.destroy()
    }

    override fun getContent(
        title: String?,
        content: String?
    ) {
        BaseUtil.loadDataWithBaseURLAddHead(mWebView, content)
    }

    override fun onError(message: String) {
        ToastUtil.showToast(message)
    }

}
