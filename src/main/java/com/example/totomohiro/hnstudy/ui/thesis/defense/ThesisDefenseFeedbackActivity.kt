/*
 * Shows the reviewer feedback for one thesis-defense stage and lets the student download feedback
 * files or go on to re-upload. Intent extras read in getBundle set the stage, rating status and
 * the values passed on to the upload screen. initView builds the top-bar title from the stage and
 * the pass/fail look from ratingStatus, then initData asks the presenter for the stage data.
 * myThesisDefenseStageSuccess fills the feedback list, the web view, the paper title, the stage
 * name and the teacher name. The other contract callbacks are empty, so only the stage request
 * affects this screen.
 */
package com.example.totomohiro.hnstudy.ui.thesis.defense

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.thesis.defense.feedback.ThesisDefenseFeedbackAdapter
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.textview.MaterialTextView
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.HttpRequest
import com.yz.net.bean.BusinessPics
import com.yz.net.bean.thesisDefense.ThesisDefense
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.Student

/**
 * All constructor parameters have defaults, so Kotlin also emits a no-argument constructor, which
 * lets the activity be instantiated normally with the default layout.
 */
class ThesisDefenseFeedbackActivity(private val layoutRes: Int = R.layout.activity_thesis_defense_feedback) :
    BaseMVPActivity<ThesisDefenseContract.View, ThesisDefensePresenter>(),
    ThesisDefenseContract.View, View.OnClickListener, OnItemChildClickListener {
    private var feedbackAdapter: ThesisDefenseFeedbackAdapter? = null
    /**
     * 2 shows the passed state with a download label. Any other value shows the not-passed state
     * with the re-upload label. Only 3 makes the bottom button open the upload screen; other
     * values download.
     */
    private var ratingStatus = 0
    /**
     * Used for the title, for the presenter request and forwarded to the upload screen.
     */
    private var stage = 0
    /**
     * userReservationTeacher, currentStage and xyUserId are never read here except to pass them on
     * to the upload screen.
     */
    private var userReservationTeacher = false
    private var currentStage = 0
    private var xyUserId: Long = 0
    /**
     * The title text is written by initView into the top bar's own tv_title view instead.
     */
    override fun setTitle(): String? {
        return null
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    private var mWebView: WebView? = null
    private var mTvPaperTitle: TextView? = null
    private var mIvFeedbackStatus: ImageView? = null
    private var mTvFeedbackStatus: TextView? = null
    private var mTvCurrentStage: TextView? = null
    private var mTvFeedbackTeacher: TextView? = null
    private var mLlBottom: LinearLayout? = null //已评阅状态显示重新上传
    private var mBtBottom: Button? = null
    override fun initView(savedInstanceState: Bundle?) {

        // 初始化View
        mIvFeedbackStatus = findViewById(R.id.iv_feedback_status)
        val topBar = findViewById<ConstraintLayout>(com.yz.base.R.id.top_bar)
        mTvFeedbackStatus = findViewById(R.id.tv_feedback_status)
        mTvPaperTitle = findViewById(R.id.tv_paper_title)
        mTvCurrentStage = findViewById(R.id.tv_current_stage)
        mTvFeedbackTeacher = findViewById(R.id.tv_feedback_teacher)
        mWebView = findViewById(R.id.web_view)
        val feedbackRecycler = findViewById<RecyclerView>(R.id.recycler_view)
        mLlBottom = findViewById(R.id.ll_bottom)
        mBtBottom = findViewById(R.id.bt_bottom)
        mBtBottom?.setOnClickListener(this)

        // 设置topBar
        val ivBack = topBar.findViewById<ImageView>(R.id.iv_left)
        ivBack.setOnClickListener(this)
        val tvTitle = topBar.findViewById<MaterialTextView>(R.id.tv_title)
        // Falls back to an empty string when the presenter is null so the format string still
        // resolves; stage only reflects the intent if getBundle has already run.
        val stageStr = mPresenter?.convertStage2String(stage)?:""
        tvTitle.text = getString(R.string.thesis_defense_stage_title, stageStr)


        // Sets the status before any data arrives; the same branch runs again in
        // myThesisDefenseStageSuccess.
        if(ratingStatus==2){
            mIvFeedbackStatus?.setImageResource(R.mipmap.pic_thesis_defense_result_success)
            mTvFeedbackStatus?.text = getString(R.string.feedback_passed)
            mBtBottom?.text = getString(R.string.download_the_latest_feedback_document)
            mLlBottom?.visibility = View.GONE
        }else{
            mIvFeedbackStatus?.setImageResource(R.mipmap.pic_thesis_defense_error)
            mTvFeedbackStatus?.text = getString(R.string.feedback_not_passed)
            mBtBottom?.text = getString(R.string.re_upload)
            mLlBottom?.visibility = View.VISIBLE
        }


        // 设置WebView
        Utils.setLoadDataWebViewSetting(mWebView, activity)

        // 初始化RecyclerView
        feedbackRecycler.layoutManager = LinearLayoutManager(activity)
        // Starts empty; the list is replaced when the stage data arrives.
        feedbackAdapter = ThesisDefenseFeedbackAdapter(ArrayList())
        feedbackAdapter?.setOnItemChildClickListener(this)
        feedbackRecycler.adapter = feedbackAdapter
    }

    override fun initData() {
        // The answer comes back through myThesisDefenseStageSuccess or myThesisDefenseStageError.
        mPresenter?.myThesisDefenseStage(stage)
        // Also requested again before every download in the click handlers.
        BaseUtil.requestStoragePermissions(this)
    }

    override fun getBundle(intent: Intent) {
        // Each extra falls back to 0 or false when the key is missing or the intent has no extras
        // at all.
        xyUserId = intent.extras?.getLong("xyUserId", 0) ?: 0
        currentStage = intent.extras?.getInt("currentStage", 0) ?: 0
        stage = intent.extras?.getInt("stage", 0) ?: 0
        ratingStatus = intent.extras?.getInt("ratingStatus", 0) ?: 0
        userReservationTeacher = intent.extras?.getBoolean("userReservationTeacher", false) ?: false
    }

    override fun myThesisDefenseStageSuccess(data: ThesisDefense, stage: Int) {

        // ratingStatus comes from the intent and is not updated from the response, so this repeats
        // initView's result.
        if (ratingStatus == 2) {
            mIvFeedbackStatus?.setImageResource(R.mipmap.pic_thesis_defense_result_success)
            mTvFeedbackStatus?.text = getString(R.string.feedback_passed)
            mBtBottom?.text = getString(R.string.download_the_latest_feedback_document)
            mLlBottom?.visibility = View.GONE
        } else {
            mIvFeedbackStatus?.setImageResource(R.mipmap.pic_thesis_defense_error)
            mTvFeedbackStatus?.text = getString(R.string.feedback_not_passed)
            mBtBottom?.text = getString(R.string.re_upload)
            mLlBottom?.visibility = View.VISIBLE
        }

        // 设置adapter
        feedbackAdapter?.setNewInstance(data.feedbackList)
        // Only the first feedback entry's evaluate HTML is rendered; an empty list leaves the web
        // view as it was.
        if (feedbackAdapter?.data?.isNotEmpty() == true) {
            val feedback = feedbackAdapter?.data?.get(0)
            BaseUtil.loadDataWithBaseURLAddHead(mWebView, feedback?.evaluate)
        }

        // An empty title is shown when the presenter is null.
        val paperTitle = mPresenter?.getPaperTitle(data)?:""
        //设置论文标题
        mTvPaperTitle?.text = paperTitle

        // 设置阶段
        mTvCurrentStage?.text = data.stageName


        // A teacher from buyTeacherList takes priority; a null or empty list falls back to
        // data.teacher.
        if (!data.buyTeacherList.isNullOrEmpty()) {
            mTvFeedbackTeacher?.text = data.buyTeacherList?.get(0)?.teacherName
        } else {
            mTvFeedbackTeacher?.text = data.teacher
        }

    }


    /**
     * Errors are ignored; the screen keeps the state set in initView.
     */
    override fun myThesisDefenseStageError(message: String, stage: Int) {

    }

    override fun onClick(v: View) {
        // A true result means a repeated click on the same view, which is dropped.
        if (AntiShake.clickCheck(v.id)) {
            return
        }
        when (v.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.bt_bottom -> {
                //申请下载权限
                BaseUtil.requestStoragePermissions(this)
                // Passes the same five values on to the upload screen and finishes this one, so
                // going back does not return here.
                if (ratingStatus == 3) {
                    startActivity(
                        bundleOf(
                            "stage" to stage,
                            "currentStage" to currentStage,
                            "xyUserId" to xyUserId,
                            "ratingStatus" to ratingStatus,
                            "userReservationTeacher" to userReservationTeacher,
                        ), ThesisDefenseUploadActivity::class.java
                    )
                    finish()
                } else {
                    // For any status other than 3, downloads the first entry's feedbackUrl;
                    // nothing happens when the list is empty.
                    if (feedbackAdapter?.data?.isNotEmpty() == true) {
                        HttpRequest.getRequest().download(feedbackAdapter?.data?.get(0)?.feedbackUrl, activity, null)
                    }
                }
            }
        }
    }

    /**
     * Handles the per-row download link in the feedback list, with the same repeat-click guard.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (AntiShake.clickCheck(view.id)) {
            return
        }
        //申请下载权限
        BaseUtil.requestStoragePermissions(this)
        when (view.id) {
            R.id.tv_download_feedback_file -> {
                // position indexes the adapter's current data, so each row downloads its own file.
                HttpRequest.getRequest().download(feedbackAdapter?.data?.get(position)?.feedbackUrl, activity, null)
            }

        }
    }

    /**
     * This and the following contract callbacks are left empty because this screen's only request
     * is myThesisDefenseStage.
     */
    override fun getStudentInfoError(message: String) {

    }

    override fun getStudentInfoSuccess(data: Student) {

    }

    override fun getThesisDefenseInfoError(message: String) {

    }

    override fun getThesisDefenseInfoSuccess(data: ThesisDefense) {

    }

    override fun insertThesisDefenseError(message: String) {

    }

    override fun insertThesisDefenseSuccess() {

    }

    override fun getThesisDefenseStudentInfoError() {

    }

    override fun getThesisDefenseStudentInfoSuccess(data: ThesisDefenseStudentInfo) {

    }

    override fun upLoadFileError(message: String, isReport: Boolean) {

    }

    override fun upLoadFileSuccess(data: String, isReport: Boolean) {

    }

    override fun commitInformationError(message: String) {

    }

    override fun commitInformationSuccess() {

    }

    override fun getBusinessPicsInfoError(message: String) {

    }

    override fun getBusinessPicsInfoSuccess(data: BusinessPics) {

    }


}
