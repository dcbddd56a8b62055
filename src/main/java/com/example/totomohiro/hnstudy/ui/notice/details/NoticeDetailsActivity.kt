/*
 * Shows one notice fetched by id. The id comes from the launching intent's "noticeId" extra, and
 * initData asks the NoticePresenter for that notice. getInfoSuccess then fills the title, a
 * yyyy-MM-dd date and the HTML body in a WebView, and asks the presenter to mark the notice read.
 * An attachment button is made visible only when the notice has a non-empty files value, and
 * tapping it downloads that value.
 */
package com.example.totomohiro.hnstudy.ui.notice.details

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.notice.list.NoticeContract
import com.example.totomohiro.hnstudy.ui.notice.list.NoticePresenter
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.notice.Notice

class NoticeDetailsActivity constructor(
    private val layoutRes: Int = R.layout.activity_notice_details
) : BaseMVPActivity<NoticeContract.View, NoticePresenter>(), NoticeContract.View {

    /**
     * Stays 0 when the intent has no "noticeId" extra, and that 0 is still passed to info and
     * read.
     */
    private var noticeId: Long = 0
    private var titleText: TextView? = null
    private var timeText: TextView? = null
    private var webView: WebView? = null
    private var filesBtn: TextView? = null
    /**
     * Set from the latest loaded notice and read by the attachment button's click handler.
     */
    private var files: String? = null


    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): String {
        return "通知详情"
    }

    override fun initView(savedInstanceState: Bundle?) {
        filesBtn = findViewById(R.id.filesBtn)
        filesBtn?.setOnClickListener {
            HttpRequest.request.download(this.files, activity, null)
        }
        timeText = findViewById(R.id.timeText)
        titleText = findViewById(R.id.titleText)
        webView = findViewById(R.id.web_view)
        Utils.setLoadDataWebViewSetting(webView, activity)
    }

    override fun initData() {
        mPresenter?.info(noticeId)
    }

    override fun getBundle(intent: Intent) {
        noticeId = intent.extras?.getLong("noticeId", 0L) ?: 0L
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the WebView once the activity itself has been torn down.
        webView?.let {
            it.destroy()
        }
    }

    override fun getInfoSuccess(data: Notice?) {
        // Read is requested on each successful load, before the views are filled, and its reply is
        // not handled.
        mPresenter?.read(noticeId)
        files = data?.files
        // This only shows the button and never hides it, so a null or empty files value leaves it
        // as the layout set it.
        if (files?.isNotEmpty() == true) {
            filesBtn?.visibility = View.VISIBLE
        }
        titleText?.text = data?.title
        // A missing createTime is formatted as the time value 0.
        timeText?.text = DateTimeUtils.timeFormat("yyyy-MM-dd", data?.createTime ?: 0L)
        BaseUtil.loadDataWithBaseURLAddHead(webView, data?.content)
    }

    override fun getInfoError(message: String?) {
        ToastUtil.showToast(message)
    }

    /**
     * The list callbacks stay empty because this screen only requests a single notice.
     */
    override fun getListSuccess(data: PageInfo<Notice>?) {

    }

    override fun getListError(message: String?) {

    }


}
