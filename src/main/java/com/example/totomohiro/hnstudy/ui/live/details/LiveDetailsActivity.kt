/*
 * Shows one live course, whose id comes from the launching intent, and lets the user follow it.
 * initData asks LiveDetailsPresenter for the course and shows a loading dialog. The presenter
 * answers through onDetailsSuccess, which fills the views, or through onDetailsError, which toasts
 * and closes the screen. Tapping the follow button goes through a login check to the presenter's
 * setFocus. A successful follow reloads the details, so the button state comes from the server
 * again.
 */
package com.example.totomohiro.hnstudy.ui.live.details

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.showImage
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course

class LiveDetailsActivity @JvmOverloads constructor(
    private val layoutRes: Int = R.layout.activity_live_details
) : BaseMVPActivity<LiveDetailsContract.View, LiveDetailsPresenter>(), LiveDetailsContract.View,
    View.OnClickListener {

    private var courseId: Long = 0 //课程id
    private var liveBtn: Button? = null
    private var liveBanner: ImageView? = null
    private var titleText: TextView? = null
    private var timeText: TextView? = null
    private var numText: TextView? = null
    private var teacherNameText: TextView? = null
    private var teacherDesc: TextView? = null
    private var webView: WebView? = null
    /**
     * Loading dialog shown while a details request is in flight; each details callback dismisses
     * it.
     */
    private var mDialog: ProgressLoadingDialog? = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.returnBtn).setOnClickListener(this)
        liveBtn = findViewById(R.id.liveBtn)
        liveBtn?.setOnClickListener(this)
        liveBanner = findViewById(R.id.liveBanner)
        titleText = findViewById(R.id.titleText)
        timeText = findViewById(R.id.timeText)
        numText = findViewById(R.id.numText)
        teacherNameText = findViewById(R.id.teacherNameText)
        teacherDesc = findViewById(R.id.teacherDesc)
        webView = findViewById(R.id.web_view)
        mDialog = ProgressLoadingDialog(activity)
        Utils.setLoadDataWebViewSetting(webView, activity)
    }

    override fun initData() {
        KLog.eLog("courseId=$courseId")
        mPresenter?.getDetails(courseId)
        mDialog?.show()
    }

    override fun getBundle(intent: Intent) {
        // Missing extras, or extras without the key, leave courseId at 0, and that 0 is then sent
        // to the presenter as is.
        courseId = intent.extras?.getLong("courseId") ?: 0
    }

    /**
     * A null course only closes the dialog and leaves the views empty. The follow button is
     * visible only when isFocus is 0, so after a successful follow and reload it is hidden.
     */
    override fun onDetailsSuccess(data: Course?) {
        mDialog?.dismiss()
        if (data != null) {
            teacherDesc?.text = data.professorDesc
            teacherNameText?.text = data.professor
            numText?.text = data.focus.toString()
            timeText?.text = DateTimeUtils.timeFormat("yyyy年MM月dd日 HH:mm", data.beginTime)
            titleText?.text = data.courseTitle
            //课程封面
            liveBanner.showImage(activity, data.courseCoverUrl)
            //是否已关注
            liveBtn?.visibility = if (data.isFocus == 0) View.VISIBLE else View.GONE
            //课程简介
            BaseUtil.loadDataWithBaseURLAddHead(webView, data.courseDetail)
        }
    }

    override fun onDetailsError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
        finish()
    }

    /**
     * Requests the details again and shows the dialog, so the follow button and the numText value
     * are redrawn from fresh data.
     */
    override fun onFocusSuccess(data: Result<String>) {
        ToastUtil.showToast(data.message)
        mPresenter?.getDetails(courseId)
        mDialog?.show()
    }

    override fun onFocusError(message: String) {
        ToastUtil.showToast(message)
    }

    override fun setTitle(): Void? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.liveBtn -> {
                // Following needs a logged-in user; otherwise the login screen opens and no follow
                // request is sent.
                if (SpUtil.isLogin()) {
                    mPresenter?.setFocus(courseId)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.returnBtn -> {
                finish()
            }
        }
    }
}
