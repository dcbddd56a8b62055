/*
 * Shows a student's progress through the thesis defense as a row of stage icons and connector
 * views, and opens a detail screen for a stage the student taps. Values from getBundle are shown
 * first, and onResume asks the presenter for student info. On success that info replaces the
 * stage, rating and reservation fields, and judgmentDisplayStage redraws every icon and connector
 * from them. A stage tap first passes the checks in myThesisDefenseStage and then goes to the
 * presenter. The reply reaches jump2StageDetails, which opens either the upload screen or the
 * feedback screen. A separate presenter call fills the top banner.
 */
package com.example.totomohiro.hnstudy.ui.thesis.defense

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.showImage
import com.example.totomohiro.hnstudy.ui.web.content.WebContentActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.imageview.ShapeableImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.HttpRequest
import com.yz.net.bean.BusinessPics
import com.yz.net.bean.thesisDefense.ThesisDefense
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.Student

/**
 *论文答辩流程页
 */
class ThesisDefenseStageActivity(private val layoutRes: Int = R.layout.activity_thesis_defense_stage) :
    BaseMVPActivity<ThesisDefenseContract.View, ThesisDefensePresenter>(),
    ThesisDefenseContract.View, OnRefreshLoadMoreListener, View.OnClickListener {

    /**
     * View references filled in by initView; every use goes through a null-safe call, so a view
     * missing from the layout is skipped, not a crash.
     */
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private var mIvTop: ShapeableImageView? = null
    private var mView1: View? = null
    private var mIvStage1: ImageView? = null
    private var mView2: View? = null
    private var mIvStage2: ImageView? = null
    private var mView3: View? = null
    private var mIvStage3: ImageView? = null
    private var mView4: View? = null
    private var mIvStage4: ImageView? = null
    private var mView5: View? = null
    private var mView6: View? = null
    private var mView7: View? = null
    private var mView8: View? = null
    private var mView9: View? = null
    private var mTvTemplate1: TextView? = null
    private var mTvTemplate2: TextView? = null
    private var mView10: View? = null
    private var mView11: View? = null
    private var mIvReviewState: ImageView? = null

    /**
     * 用户id
     */
    private var xyUserId = 0L

    /**
     * 当前阶段
     */
    private var currentStage = 0

    /**
     * 当前添加论文返修状态
     */
    private var ratingStatus = 0

    /**
     * 答辩建议审阅状态
     */
    private var defenseReviewState: String? = null

    /**
     * 是否显示答辩建议审阅状态  true 显示  false 不显示
     */
    private var showReviewState = false

    /**
     * 判断是否开启预约老师 true 开启   false  不开启
     */
    private var userReservationTeacher = false

    /**
     * Returns the layout passed to the constructor, which defaults to the stage layout.
     */
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun commitInformationSuccess() {

    }

    override fun commitInformationError(message: String) {

    }

    override fun upLoadFileSuccess(data: String, isReport: Boolean) {

    }

    override fun upLoadFileError(message: String, isReport: Boolean) {

    }

    override fun insertThesisDefenseSuccess() {

    }

    override fun insertThesisDefenseError(message: String) {

    }

    override fun getThesisDefenseInfoSuccess(data: ThesisDefense) {

    }

    override fun getThesisDefenseInfoError(message: String) {

    }

    /**
     * Student info arrived. The refresh is ended first, so the spinner also stops when this call
     * comes from a pull-to-refresh. A null userId or stage becomes 0, and stage 0 draws every
     * stage as not done.
     */
    override fun getThesisDefenseStudentInfoSuccess(data: ThesisDefenseStudentInfo) {
        Utils.refreshFinish(mSmartRefreshLayout)
        xyUserId = data.userId ?: 0L
        currentStage = data.stage ?: 0
        // A null reservation flag counts as not reserved, so stages follow currentStage alone.
        userReservationTeacher = if (data.isUserReservationTeacher == null) {
            false
        } else {
            data.isUserReservationTeacher!!
        }
        //获取用户添加论免返修标记
        ratingStatus = data.ratingStatus
        //获取答辩建议审阅状态
        defenseReviewState = data.defenseReviewState
        //获取论文信息
        mPresenter?.getThesisDefenseInfo(data.thesisDefenseId)
        //判断展示答辩阶段
        judgmentDisplayStage()
    }

    /**
     * On failure the fields keep their earlier values, from the intent or the last success, and
     * the stages are redrawn with them.
     */
    override fun getThesisDefenseStudentInfoError() {
        Utils.refreshFinish(mSmartRefreshLayout)
        judgmentDisplayStage()
    }

    /**
     * Passes the ratingStatus of the returned record for the tapped stage, not the field saved
     * from student info.
     */
    override fun myThesisDefenseStageSuccess(data: ThesisDefense, stage: Int) {
        jump2StageDetails(stage, data.ratingStatus)
    }

    /**
     * A failed query is handled as ratingStatus 0, which takes the upload-screen path in
     * jump2StageDetails.
     */
    override fun myThesisDefenseStageError(message: String, stage: Int) {
        jump2StageDetails(stage, 0)
    }

    /**
     * Student details are not shown here; both callbacks only end the refresh.
     */
    override fun getStudentInfoSuccess(data: Student) {
        Utils.refreshFinish(mSmartRefreshLayout)
    }

    override fun getStudentInfoError(message: String) {
        Utils.refreshFinish(mSmartRefreshLayout)
    }

    /**
     * 配置topbar
     */
    override fun setTitle(): String {
        return getString(R.string.defense)
    }

    /**
     * The banner is shown only when mainPic has text; a null or empty URL hides it, as an error
     * does.
     */
    override fun getBusinessPicsInfoSuccess(data: BusinessPics) {
        val url = data.mainPic
        if (url.isNullOrEmpty()) {
            mIvTop?.visibility = View.GONE
        } else {
            mIvTop?.visibility = View.VISIBLE
            mIvTop.showImage(activity, url)
        }
    }

    override fun getBusinessPicsInfoError(message: String) {
        mIvTop?.visibility = View.GONE
    }

    /**
     * Binds views and sends all clicks to onClick. The stage 0 icon gets a listener but is not
     * kept in a field, so judgmentDisplayStage never changes its image.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mIvTop = findViewById(R.id.iv_top)
        mView1 = findViewById(R.id.view_1)
        mIvStage1 = findViewById(R.id.iv_stage_1)
        mView2 = findViewById(R.id.view_2)
        mIvStage2 = findViewById(R.id.iv_stage_2)
        mView3 = findViewById(R.id.view_3)
        mIvStage3 = findViewById(R.id.iv_stage_3)
        mView4 = findViewById(R.id.view_4)
        mIvStage4 = findViewById(R.id.iv_stage_4)
        mView5 = findViewById(R.id.view_5)
        mView6 = findViewById(R.id.view_6)
        mView7 = findViewById(R.id.view_7)
        mView8 = findViewById(R.id.view_8)
        mView9 = findViewById(R.id.view_9)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        mIvTop?.setOnClickListener(this)
        //已完成答辩信息
        findViewById<ImageView>(R.id.iv_stage_0)?.setOnClickListener(this)
        //已做答辩过会申报
        mIvStage1?.setOnClickListener(this)
        //已做质量评估
        mIvStage2?.setOnClickListener(this)
        //已做盲审送审
        mIvStage3?.setOnClickListener(this)
        //已做答辩会申报
        mIvStage4?.setOnClickListener(this)
        mTvTemplate1 = findViewById(R.id.tv_template_1)
        mTvTemplate1?.setOnClickListener(this)
        mTvTemplate2 = findViewById(R.id.tv_template_2)
        mTvTemplate2?.setOnClickListener(this)
        mView10 = findViewById(R.id.view_10)
        mView11 = findViewById(R.id.view_11)
        mIvReviewState = findViewById(R.id.iv_review_state)
        mIvReviewState?.setOnClickListener(this)
    }

    /**
     * Requests the banner, sets the two template labels and asks for storage permission. Any
     * exception is logged and swallowed, so a failure skips the remaining steps of the block.
     * onRefresh also calls this method.
     */
    override fun initData() {
        try {
            mPresenter?.getBusinessPicsInfo(null)
            mTvTemplate1?.setText(R.string.thesis_defense_template_name1)
            mTvTemplate2?.setText(R.string.thesis_defense_template_name2)
            BaseUtil.requestStoragePermissions(this)
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    /**
     * Missing extras fall back to 0, 0 and false. These values are only shown until student info
     * comes back and replaces them.
     */
    override fun getBundle(intent: Intent) {
        xyUserId = intent.extras?.getLong("xyUserId", 0L) ?: 0L
        currentStage = intent.extras?.getInt("stage", 0) ?: 0
        userReservationTeacher = intent.extras?.getBoolean("userReservationTeacher", false) ?: false
    }

    /**
     * Fetches on every resume, so returning from a stage detail screen redraws the stages with
     * fresh data.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.getThesisDefenseStudentInfo()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Refresh re-runs initData: banner fetch, template labels and the storage permission
        // request. It fetches student info again too, whose callbacks redraw the stages and end
        // the refresh.
        initData()
        mPresenter?.getThesisDefenseStudentInfo()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }

    override fun onClick(v: View) {
        // Clicks that AntiShake.clickCheck flags for this view id are dropped before any branch
        // runs.
        if (AntiShake.clickCheck(v.id)) return
        when (v.id) {
            R.id.iv_top -> {
                //点击图片
                startActivity(bundleOf("id" to 41, "type" to 4), WebContentActivity::class.java)
            }

            // Each stage icon passes its own index, 0 to 4, to myThesisDefenseStage, which decides
            // whether the tap goes on.
            R.id.iv_stage_0 -> {
                myThesisDefenseStage(0)
            }

            R.id.iv_stage_1 -> {
                myThesisDefenseStage(1)
            }

            R.id.iv_stage_2 -> {
                myThesisDefenseStage(2)
            }

            R.id.iv_stage_3 -> {
                myThesisDefenseStage(3)
            }

            R.id.iv_stage_4 -> {
                myThesisDefenseStage(4)
            }

            //模板下载
            R.id.tv_template_1 -> {
                // Each template label downloads its own document through HttpRequest, passing the
                // activity and a null third argument.
                HttpRequest.getRequest().download("https://files.example/alumni/shuoshiyaoqiu.docx",
                    activity,
                    null
                )
            }

            R.id.tv_template_2 -> {
                HttpRequest.getRequest().download("https://files.example/alumni/shuoshiyanggao.docx",
                    activity,
                    null
                )
            }

            // showReviewState is the value from the last judgmentDisplayStage call, so the result
            // of this tap depends on the most recent redraw.
            R.id.iv_review_state -> {
                if (showReviewState) {
                    startActivity(
                        bundleOf("defenseReviewState" to defenseReviewState),
                        ThesisDefenseReviewStateActivity::class.java
                    )
                } else {
                    ToastUtil.showToast(getString(R.string.review_state_warn))
                }
            }
        }
    }

    /**
     * 1.判断展示用户当前位置
     * 2.如果开启预约老师，前三个阶段默认显示为已完成
     */
    private fun judgmentDisplayStage() {
        // Reservation branch: icons 1 to 3 and connectors mView1 to mView4 (and mView6 to mView8)
        // are always drawn as done. Icon 4, mView5 and mView9 are drawn as done only when
        // currentStage equals exactly 4. For example, currentStage 2 still lights icons 1 to 3,
        // but icon 4 stays un.
        if (userReservationTeacher) {
            mIvStage1?.setImageResource(R.mipmap.pic_thesis_defense_stage_1)
            mIvStage2?.setImageResource(R.mipmap.pic_thesis_defense_stage_2)
            mIvStage3?.setImageResource(R.mipmap.pic_thesis_defense_stage_3)
            mIvStage4?.setImageResource(
                if (currentStage == 4) {
                    R.mipmap.pic_thesis_defense_stage_4
                } else {
                    R.mipmap.pic_thesis_defense_stage_4_un
                }
            )
            mView1?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
            mView2?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
            mView3?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
            mView4?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
            mView5?.setBackgroundResource(if (currentStage == 4) {
                R.drawable.shape_thesis_defense_view1
            } else {
                R.drawable.shape_thesis_defense_view3
            })
            mView6?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
            mView7?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
            mView8?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
            mView9?.setBackgroundResource(
                if (currentStage == 4) {
                    R.drawable.shape_thesis_defense_view2
                } else {
                    R.drawable.shape_thesis_defense_view4
                }
            )
        } else {
            // For stages 1 to 3, stage n lights icons 1 to n, views mView2 to mView(n+1) with
            // view1 and mView6 to mView(n+5) with view2; the rest get un, view3 and view4. Stages
            // 4 and 5 light everything. Example, stage 2: icons 1 and 2, mView2, mView3, mView6
            // and mView7. mView1 is not set in this branch, and a value outside 0 to 5 matches no
            // case, so those views keep their previous drawables.
            when (currentStage) {
                0 -> {
                    mIvStage1?.setImageResource(R.mipmap.pic_thesis_defense_stage_1_un)
                    mIvStage2?.setImageResource(R.mipmap.pic_thesis_defense_stage_2_un)
                    mIvStage3?.setImageResource(R.mipmap.pic_thesis_defense_stage_3_un)
                    mIvStage4?.setImageResource(R.mipmap.pic_thesis_defense_stage_4_un)
                    mView2?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView3?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView4?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView5?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView6?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                    mView7?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                    mView8?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                    mView9?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                }

                1 -> {
                    mIvStage1?.setImageResource(R.mipmap.pic_thesis_defense_stage_1)
                    mIvStage2?.setImageResource(R.mipmap.pic_thesis_defense_stage_2_un)
                    mIvStage3?.setImageResource(R.mipmap.pic_thesis_defense_stage_3_un)
                    mIvStage4?.setImageResource(R.mipmap.pic_thesis_defense_stage_4_un)
                    mView2?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView3?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView4?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView5?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView6?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView7?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                    mView8?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                    mView9?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                }

                2 -> {
                    mIvStage1?.setImageResource(R.mipmap.pic_thesis_defense_stage_1)
                    mIvStage2?.setImageResource(R.mipmap.pic_thesis_defense_stage_2)
                    mIvStage3?.setImageResource(R.mipmap.pic_thesis_defense_stage_3_un)
                    mIvStage4?.setImageResource(R.mipmap.pic_thesis_defense_stage_4_un)
                    mView2?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView3?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView4?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView5?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView6?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView7?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView8?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                    mView9?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                }

                3 -> {
                    mIvStage1?.setImageResource(R.mipmap.pic_thesis_defense_stage_1)
                    mIvStage2?.setImageResource(R.mipmap.pic_thesis_defense_stage_2)
                    mIvStage3?.setImageResource(R.mipmap.pic_thesis_defense_stage_3)
                    mIvStage4?.setImageResource(R.mipmap.pic_thesis_defense_stage_4_un)
                    mView2?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView3?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView4?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView5?.setBackgroundResource(R.drawable.shape_thesis_defense_view3)
                    mView6?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView7?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView8?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView9?.setBackgroundResource(R.drawable.shape_thesis_defense_view4)
                }

                4, 5 -> {
                    mIvStage1?.setImageResource(R.mipmap.pic_thesis_defense_stage_1)
                    mIvStage2?.setImageResource(R.mipmap.pic_thesis_defense_stage_2)
                    mIvStage3?.setImageResource(R.mipmap.pic_thesis_defense_stage_3)
                    mIvStage4?.setImageResource(R.mipmap.pic_thesis_defense_stage_4)
                    mView2?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView3?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView4?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView5?.setBackgroundResource(R.drawable.shape_thesis_defense_view1)
                    mView6?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView7?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView8?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                    mView9?.setBackgroundResource(R.drawable.shape_thesis_defense_view2)
                }
            }
        }
        // 判断是否展示答辩会建议审阅状态：阶段为4且返修状态为2，或阶段为5
        showReviewState = (currentStage == 4 && ratingStatus == 2) || (currentStage == 5)
        // Example: stage 4 with ratingStatus 2 gives true, stage 4 with ratingStatus 1 gives
        // false, and stage 5 gives true for any ratingStatus. Both branches above reach this, and
        // the icon, mView10 and mView11 all switch together.
        mIvReviewState?.setImageResource(if (showReviewState) {
            R.mipmap.pic_thesis_defense_review_state
        } else {
            R.mipmap.pic_thesis_defense_review_state_un
        })
        mView10?.setBackgroundResource(if (showReviewState) {
            R.drawable.shape_thesis_defense_view1
        } else {
            R.drawable.shape_thesis_defense_view3
        })
        mView11?.setBackgroundResource(if (showReviewState) {
            R.drawable.shape_thesis_defense_view2
        } else {
            R.drawable.shape_thesis_defense_view4
        })
    }

    /**
     * 查询学生答辩信息列表和最新状态
     * @param stage 阶段 (0，1，2,3,4)
     */
    private fun myThesisDefenseStage(stage: Int) {
        // With a teacher reservation, taps on stages 0, 1 and 2 only show a one-button warning
        // dialog; stages 3 and 4 go on to the check below. A stage past currentStage is then
        // dropped silently. Example: currentStage 2 without reservation lets 0, 1 and 2 reach the
        // presenter and ignores 3 and 4.
        if (userReservationTeacher && stage < 3) {
            WarnDialog(activity,
                getString(R.string.thesis_defense_teacher_msg)).rightText(getString(R.string.good),
                null).showSingle().show()
            return
        }
        //没有阶段的权限链接
        if (currentStage < stage) return
        mPresenter?.myThesisDefenseStage(stage)
    }

    /**
     * 跳转详情
     */
    private fun jump2StageDetails(stage: Int, ratingStatus: Int) {
        // The ratingStatus here is the value passed in, which hides the field of the same name.
        // For 0 or 1, an earlier stage than currentStage shows a toast and stops. Because
        // myThesisDefenseStage already dropped later stages, only stage == currentStage gets
        // through. Example: currentStage 3, tap stage 1, status 0 gives the toast.
        if (ratingStatus == 0 || ratingStatus == 1) {
            if (currentStage > stage) {
                ToastUtil.showToast(getString(R.string.thesis_defense_skip_stage_msg))
                return
            }
        }
        // Any other ratingStatus, such as 2, skips the stage-order check and opens the feedback
        // screen, even for an earlier stage. A failing startActivity is logged and not rethrown.
        try {
            if (ratingStatus == 0 || ratingStatus == 1) {
                // Only the upload screen also gets userReservationTeacher; the feedback screen
                // receives the other four extras.
                startActivity(bundleOf("stage" to stage, "currentStage" to currentStage, "xyUserId" to xyUserId, "ratingStatus" to ratingStatus, "userReservationTeacher" to userReservationTeacher), ThesisDefenseUploadActivity::class.java)
            } else {
                startActivity(bundleOf("stage" to stage, "currentStage" to currentStage, "xyUserId" to xyUserId, "ratingStatus" to ratingStatus), ThesisDefenseFeedbackActivity::class.java)
            }
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

}
