/*
 * Drives the profile screen: name, student number, avatar, unread-message badge, daily sign-in
 * button, two achievement bubbles and a four-column grid of entries. Resume, stop, hidden changes
 * and login-related EventBus events all call loginDisplayJudgment, which either asks the presenter
 * for data or resets the screen to its logged-out form. Presenter answers come back through
 * callbacks that chain further requests: getInfoSuccess asks isBind, a bound answer asks
 * getInfoBind, and getInfoBindSuccess asks for achievement info and sign-in status. The callbacks
 * store what they learn in shared fields such as isBindFlag, contractPdf and thesisDefenseStage.
 * Click routing reads those fields, and the entry grid is rebuilt from contractPdf and
 * thesisDefenseStage.
 */
package com.example.totomohiro.hnstudy.ui.main.mine

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.my.MineListAdapter
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.main.MainActivity
import com.example.totomohiro.hnstudy.ui.my.apply.ApplyStudentActivity
import com.example.totomohiro.hnstudy.ui.my.bindingclass.BinDingClassActivity
import com.example.totomohiro.hnstudy.ui.my.certificate.list.MyCertificateListActivity
import com.example.totomohiro.hnstudy.ui.my.contract.ElectronicContractActivity
import com.example.totomohiro.hnstudy.ui.my.learning.data.LearningDataActivity
import com.example.totomohiro.hnstudy.ui.my.learning.path.LearningPathActivity
import com.example.totomohiro.hnstudy.ui.my.learning.report.LearningReportActivity
import com.example.totomohiro.hnstudy.ui.my.learning.situation.LearningSituationActivity
import com.example.totomohiro.hnstudy.ui.my.major.MyMajorActivity
import com.example.totomohiro.hnstudy.ui.my.myclass.MyClassActivity
import com.example.totomohiro.hnstudy.ui.my.school.MySchoolActivity
import com.example.totomohiro.hnstudy.ui.my.setting.SettingActivity
import com.example.totomohiro.hnstudy.ui.notice.list.NoticeListActivity
import com.example.totomohiro.hnstudy.ui.thesis.defense.ThesisDefenseStageActivity
import com.example.totomohiro.hnstudy.ui.web.ShopWebActivity
import com.example.totomohiro.hnstudy.utils.PopupUtils
import com.example.totomohiro.hnstudy.utils.SelectImageUtils
import com.google.android.material.imageview.ShapeableImageView
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.common.ImageLoader
import com.yz.base.Constant
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPFragment
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.MineEntity
import com.yz.net.bean.Result
import com.yz.net.bean.event.EventBean
import com.yz.net.bean.study.AchievementInfoBean
import com.yz.net.bean.study.signin.GetSignInStatusBean
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.GetUserInfoBean
import com.yz.net.bean.user.Student
import com.yz.widget.ExpandRecyclerView
import com.yz.widget.bubble.BubbleLayout

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The layout can be replaced through the constructor; by default fragment_mine is used and handed
 * out by getLayoutRes.
 */
class MineFragment(private val layoutRes: Int = R.layout.fragment_mine) : BaseMVPFragment<MineContract.View, MinePresenter>(), MineContract.View, View.OnClickListener, OnItemClickListener {
    override fun getLayoutRes() = layoutRes

    private var mTvUnReadMsgNum: TextView? = null
    private var mIvHead: ShapeableImageView? = null
    private var mTvName: TextView? = null
    private var mTvStudentNo: TextView? = null
    private var mTvSignIn: TextView? = null

    private var mTvLearningAchievementsData: TextView? = null
    private var mTvLearningAchievementsDataDuration: TextView? = null
    private var mTvLearningAchievementsCertificateData: TextView? = null
    private var mTvLearningAchievementsCertificate: TextView? = null

    private var mBlLearningAchievementsDataDuration: BubbleLayout? = null
    private var mBlLearningAchievementsCertificate: BubbleLayout? = null

    /**
     * Widths of the two achievement labels, used to place the bubble arrows. A value of 0 means
     * not measured yet, so getAchievementInfoSuccess keeps reading the view width until it gets a
     * non-zero one.
     */
    private var mLearningAchievementsDataWidth = 0
    private var mLearningAchievementsCertificateWidth = 0

    private var mineListAdapter: MineListAdapter? = null
    /**
     * The adapter is built on the list object held here when initView runs. getMineEntityList
     * later reassigns this field and notifies the adapter, and onItemClick reads entries by
     * position from this field.
     */
    private var mineEntityList: MutableList<MineEntity> = ArrayList()

    private var mDialog: ProgressLoadingDialog? = null

    /**
     * Avatar address from user info or from a finished upload; passed to the certificate list
     * under the key img.
     */
    private var headPic: String? = ""

    /**
     * Sign-in count from the last status query; signInSuccess shows this plus one.
     */
    private var signInNum = 0

    //是否签到
    private var isSignPunch = false

    //是否绑定
    private var isBindFlag = false

    //合同pdf路径
    private var contractPdf: String? = null

    /**
     * Taken from the thesis defense info and passed on to ThesisDefenseStageActivity; 0 when there
     * is no info.
     */
    private var xyUserId: Long = 0

    //论文答辩阶段
    private var thesisDefenseStage: Int? = null

    //当前用户是否选择了老师
    private var userReservationTeacher = false

    //是否已签署合同
    private var isSign = 0

    //学生id
    private var studentId: Long = 0

    /**
     * Nothing to prepare here; all data is requested from loginDisplayJudgment once the view
     * exists.
     */
    override fun initData() {

    }

    /**
     * Finds the header views, routes every click to onClick, sets up the image picker loader and
     * attaches the entry grid.
     */
    override fun initView(mRootView: View) {
        // EventBus throws when the same subscriber registers twice, so re-creating the view must
        // check isRegistered first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Dismissed again in signInSuccess and signInError.
        mDialog = ProgressLoadingDialog(activity)
        val mIvMessage = mRootView.findViewById<ImageView>(R.id.iv_message)
        val mIvSetting = mRootView.findViewById<ImageView>(R.id.iv_setting)

        mTvUnReadMsgNum = mRootView.findViewById(R.id.tv_un_read_msg_num)
        mIvHead = mRootView.findViewById(R.id.iv_head)
        mTvName = mRootView.findViewById(R.id.tv_name)
        mTvStudentNo = mRootView.findViewById(R.id.tv_student_no)
        mTvSignIn = mRootView.findViewById(R.id.tv_sign_in)

        val mTvLearningSituation = mRootView.findViewById<TextView>(R.id.tv_learning_situation)
        val mTvLearningPath = mRootView.findViewById<TextView>(R.id.tv_learning_path)
        val mTvLearningReport = mRootView.findViewById<TextView>(R.id.tv_learning_report)

        mTvLearningAchievementsData = mRootView.findViewById(R.id.tv_learning_achievements_data)
        mTvLearningAchievementsCertificate = mRootView.findViewById(R.id.tv_learning_achievements_certificate)
        val mTvLearningAchievementsAlumniSouvenirs = mRootView.findViewById<TextView>(R.id.tv_learning_achievements_alumni_souvenirs)

        mBlLearningAchievementsDataDuration = mRootView.findViewById(R.id.bl_learning_achievements_data_duration)

        mTvLearningAchievementsDataDuration = mRootView.findViewById(R.id.tv_learning_achievements_data_duration)

        mBlLearningAchievementsCertificate = mRootView.findViewById(R.id.bl_learning_achievements_certificate)

        mTvLearningAchievementsCertificateData = mRootView.findViewById(R.id.tv_learning_achievements_certificate_data)

        // All of these views share one listener, and onClick tells them apart by view id.
        mIvMessage.setOnClickListener(this)
        mTvUnReadMsgNum?.setOnClickListener(this)
        mIvSetting.setOnClickListener(this)
        mIvHead?.setOnClickListener(this)
        mTvName?.setOnClickListener(this)
        mTvStudentNo?.setOnClickListener(this)
        mTvSignIn?.setOnClickListener(this)
        mTvLearningSituation.setOnClickListener(this)
        mTvLearningPath.setOnClickListener(this)
        mTvLearningReport.setOnClickListener(this)
        mTvLearningAchievementsData?.setOnClickListener(this)
        mBlLearningAchievementsDataDuration?.setOnClickListener(this)
        mTvLearningAchievementsCertificate?.setOnClickListener(this)
        mBlLearningAchievementsCertificate?.setOnClickListener(this)
        mTvLearningAchievementsAlumniSouvenirs.setOnClickListener(this)

        //初始化图片加载类
        ISNav.getInstance()?.init(object : ImageLoader {
            override fun displayImage(context: Context?, path: String?, imageView: AppCompatImageView?) {
                // The image selector library calls this to draw each thumbnail, so selector
                // previews load the same way as the other images.
                ShowImageUtils.showUrlImage(imageView, context, path)
            }
        })

        val mRecyclerMyInformation = mRootView.findViewById<ExpandRecyclerView>(R.id.recycler_my_information)
        mRecyclerMyInformation.run {
            // Four columns, filled row by row.
            layoutManager = GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
            mineListAdapter = MineListAdapter(mineEntityList)
            // Inside run, this is the RecyclerView, so the fragment has to be named explicitly as
            // the item listener.
            mineListAdapter?.setOnItemClickListener(this@MineFragment)
            adapter = mineListAdapter
        }

    }

    /**
     * Re-runs the login check on every resume so the screen follows login or logout done
     * elsewhere.
     */
    override fun onResume() {
        super.onResume()
        loginDisplayJudgment(SpUtil.isLogin())
    }

    /**
     * Runs the same refresh when the fragment stops, using the current stored login flag.
     */
    override fun onStop() {
        super.onStop()
        loginDisplayJudgment(SpUtil.isLogin())
    }

    /**
     * Fires when the fragment is shown or hidden, for example on tab switches, and refreshes
     * against the stored login flag.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loginDisplayJudgment(SpUtil.isLogin())
    }

    /**
     * 登录状态判断
     * @param isLogin 是否登录
     */
    private fun loginDisplayJudgment(isLogin: Boolean) {
        // Logged in: ask for user info and the unread count. Their callbacks continue the chain.
        if (isLogin) {
            mPresenter?.getInfo()
            mPresenter?.getUnReadNumber()

            // Clears the login/register placeholder so the name stays blank until getInfoSuccess
            // or getInfoBindSuccess fills it. A real name that is already shown is kept.
            if (BaseUtil.getTvText(mTvName) == getString(R.string.login_register)) {
                mTvName?.text = ""
            }
            mTvSignIn?.visibility = View.VISIBLE
        } else {
            // Logged out: every cached value that steers routing or the grid is reset, so nothing
            // from the previous account survives into a later login.
            isBindFlag = false
            mTvName?.text = getString(R.string.login_register)
            mTvStudentNo?.text = ""
            mTvStudentNo?.visibility = View.GONE
            mIvHead?.setImageResource(R.mipmap.pic_mine_default_head)
            mTvUnReadMsgNum?.text = getString(R.string._0)
            mTvUnReadMsgNum?.visibility = View.GONE
            mTvSignIn?.text = getString(R.string.sign_in)
            mTvSignIn?.visibility = View.GONE
            // Re-enables the button that getSignStatusSuccess or signInSuccess may have disabled.
            mTvSignIn?.isEnabled = true
            mTvSignIn?.isClickable = true
            isSignPunch = false

            mBlLearningAchievementsDataDuration?.visibility = View.GONE
            mBlLearningAchievementsCertificate?.visibility = View.GONE

            contractPdf = null
            xyUserId = 0
            thesisDefenseStage = null
            userReservationTeacher = false
        }
        // Rebuilds the grid in both branches; after a logout contractPdf and thesisDefenseStage
        // have just been nulled.
        mPresenter?.getMineEntityList(mineEntityList, contractPdf, thesisDefenseStage)
    }

    /**
     * 单击方法
     * @param v
     */
    override fun onClick(v: View) {
        // Repeated taps rejected by AntiShake for this view id are dropped. With no network, a
        // toast is shown before any routing happens.
        if (AntiShake.clickCheck(v.id)) return

        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.abnormal_network))
            return
        }

        when (v.id) {
            // The common routing rule: not logged in goes to LoginActivity, logged in but unbound
            // goes to BinDingClassActivity, and only a bound user reaches the real target.
            R.id.iv_message, R.id.tv_un_read_msg_num -> {
                startActivity(
                    if (SpUtil.isLogin()) {
                        if (isBindFlag) NoticeListActivity::class.java else BinDingClassActivity::class.java
                    } else {
                        LoginActivity::class.java
                    }
                )
            }
            R.id.iv_setting -> {
                startActivity(SettingActivity::class.java)
            }
            // A logged-in user gets the permission explanation or the image picker. The picked
            // image comes back in onActivityResult under SELECT_IMAGE.
            R.id.iv_head -> {
                if (SpUtil.isLogin()) {
                    // From Android R on, the code compares against PERMISSION_DENIED and
                    // requests R_STORAGE_PERMISSION. Earlier versions request STORAGE_PERMISSION.
                    // Both branches show the explanation dialog first and share request code 7771.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                            WarnDialog(appActivity, "我们将向您申请打开\n相机拍照权限\n读写设备上的照片及文件权限\n以使用 打开相册功能\n可上传图片修改头像等")
                                .rightListener(object : WarnDialog.OnDialogSureClickListener {
                                    override fun onDialogRightClick() {
                                        try {
                                            ActivityCompat.requestPermissions(
                                                appActivity,
                                                Constant.R_STORAGE_PERMISSION,
                                                BaseUtil.STORAGE_REQUEST_CODE
                                            )
                                        } catch (e: Exception) {
                                            KLog.eLog(e)
                                        }
                                    }
                                }).show()

                        } else {
                            // SELECT_IMAGE is the request code that onActivityResult checks to
                            // find the picker result.
                            SelectImageUtils.showSelectDialog(appActivity, 1, SELECT_IMAGE)
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            SelectImageUtils.showSelectDialog(appActivity, 1, SELECT_IMAGE)
                        } else {

                            WarnDialog(appActivity, "我们将向您申请打开\n相机拍照权限\n读写设备上的照片及文件权限\n以使用 打开相册功能\n可上传图片修改头像等")
                                .rightListener(object : WarnDialog.OnDialogSureClickListener {
                                    override fun onDialogRightClick() {
                                        try {
                                            ActivityCompat.requestPermissions(
                                                appActivity,
                                                Constant.STORAGE_PERMISSION,
                                                BaseUtil.STORAGE_REQUEST_CODE
                                            )
                                        } catch (e: Exception) {
                                            KLog.eLog(e)
                                        }
                                    }
                                }).show()

                        }
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            // For a bound user, tapping the name or student number does nothing.
            R.id.tv_name, R.id.tv_student_no -> {
                if (SpUtil.isLogin()) {
                    if (!isBindFlag) {
                        startActivity(BinDingClassActivity::class.java)
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            // A bound user who already signed in today only gets a toast. Otherwise the presenter
            // signs in and answers through signInSuccess or signInError.
            R.id.tv_sign_in -> {
                if (SpUtil.isLogin()) {
                    if (isBindFlag) {
                        if (isSignPunch) {
                            ToastUtil.showToast(getString(R.string.clock_in_today))
                        } else {
                            if (mPresenter != null) {
                                mPresenter?.signIn()
                            }
                        }
                    } else {
                        startActivity(BinDingClassActivity::class.java)
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.tv_learning_situation -> {
                startActivity(
                    if (SpUtil.isLogin()) {
                        if (isBindFlag) LearningSituationActivity::class.java else BinDingClassActivity::class.java
                    } else {
                        LoginActivity::class.java
                    }
                )
            }
            R.id.tv_learning_path -> {
                startActivity(
                    if (SpUtil.isLogin()) {
                        if (isBindFlag) LearningPathActivity::class.java else BinDingClassActivity::class.java
                    } else {
                        LoginActivity::class.java
                    }
                )
            }
            R.id.tv_learning_report -> {
                startActivity(
                    if (SpUtil.isLogin()) {
                        if (isBindFlag) LearningReportActivity::class.java else BinDingClassActivity::class.java
                    } else {
                        LoginActivity::class.java
                    }
                )
            }
            R.id.tv_learning_achievements_data, R.id.bl_learning_achievements_data_duration -> {
                startActivity(
                    if (SpUtil.isLogin()) {
                        if (isBindFlag) LearningDataActivity::class.java else BinDingClassActivity::class.java
                    } else {
                        LoginActivity::class.java
                    }
                )
            }
            R.id.tv_learning_achievements_certificate, R.id.bl_learning_achievements_certificate -> {
                if (SpUtil.isLogin()) {
                    if (isBindFlag) {
                        // The certificate list receives the current avatar address and the name
                        // text exactly as it is displayed.
                        startActivity(
                            bundleOf("img" to headPic, "name" to BaseUtil.getTvText(mTvName)),
                            MyCertificateListActivity::class.java
                        )
                    } else {
                        startActivity(BinDingClassActivity::class.java)
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            R.id.tv_learning_achievements_alumni_souvenirs -> {
                if (SpUtil.isLogin()) {
                    if (isBindFlag) {
                        // Opens the in-app web view on a fixed shop page, passed under the key
                        // url.
                        startActivity(
                            bundleOf("url" to "https://h5.shop.example/pages/users/order_list/index"),
                            ShopWebActivity::class.java
                        )
                    } else {
                        startActivity(BinDingClassActivity::class.java)
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
            else -> {
            }
        }
    }

    /**
     * 获取用户信息回调
     * @param data GetUserInfoBean
     */
    override fun getInfoSuccess(data: GetUserInfoBean?) {
        // While unbound, the account name is shown. Once bound, getInfoBindSuccess sets the
        // student name, so it is not overwritten here. With username null or empty and mobile
        // non-empty, the mobile is shown. In every other case the username is shown, even when it
        // is empty.
        if (!isBindFlag) {
            if (data?.username.isNullOrEmpty() && !data?.mobile.isNullOrEmpty()) {
                mTvName?.text = data?.mobile
            } else {
                mTvName?.text = data?.username
            }
        }

        headPic = data?.headPic
        // An empty or missing avatar address falls back to the default head image.
        if (headPic.isNullOrEmpty()) mIvHead?.setImageResource(R.mipmap.pic_mine_default_head)
        else ShowImageUtils.showImage(mIvHead, activity, headPic)

        // Continues the chain: the binding answer arrives in isBind.
        mPresenter?.isBind()
    }

    /**
     * Clears the identity texts and the contract path. The grid is not rebuilt here.
     */
    override fun getInfoError(message: String) {
        mTvName?.text = ""
        mTvStudentNo?.text = ""
        mTvStudentNo?.visibility = View.GONE
        contractPdf = null
    }

    override fun getUnReadMsgNumber(unReadMsgNumber: String) {
        // The count is compared as text: "3" shows a badge reading 3, while "0" or a logged-out
        // state hides it and resets it to the zero string.
        if (SpUtil.isLogin() && unReadMsgNumber != "0") {
            mTvUnReadMsgNum?.visibility = View.VISIBLE
            mTvUnReadMsgNum?.text = unReadMsgNumber
        } else {
            mTvUnReadMsgNum?.text = getString(R.string._0)
            mTvUnReadMsgNum?.visibility = View.GONE
        }
    }

    override fun isBind(result: Result<String>?) {
        // Counts as bound only when the result exists and its data is exactly "1". A null result
        // or any other data means unbound.
        val bind = result != null && "1" == result.data
        if (bind) {
            isBindFlag = true
            // A bound account goes on to fetch student details, which arrive in getInfoBindSuccess
            // or getInfoBindError.
            mPresenter?.getInfoBind()
        } else {
            isBindFlag = false
            // getString throws when the fragment is not attached to a context, so the unbound
            // reset is wrapped and any failure is only logged.
            try {
                mTvSignIn?.text = getString(R.string.sign_in)

                contractPdf = null

                //内容调整
                mTvLearningAchievementsCertificateData?.text = String.format(getString(R.string._d_sheet), 0)
                mTvLearningAchievementsDataDuration?.text = getString(R.string.less_than_1_hour)

                mBlLearningAchievementsCertificate?.visibility = View.GONE
                mBlLearningAchievementsDataDuration?.visibility = View.GONE

                // Shows the unbound label in place of a student number.
                mTvStudentNo?.text = getString(R.string.unbound_students)
                mTvStudentNo?.visibility = View.VISIBLE
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    override fun getInfoBindSuccess(data: Student?) {
        // A null student leaves labels and stored preferences as they are, but the follow-up
        // requests and the contract dialog below still run.
        if (data != null) {
            mTvStudentNo?.text = "学号：${data.studentNo}"
            mTvStudentNo?.visibility = View.VISIBLE

            val studentName = data.studentName
            // An empty student name keeps whatever name getInfoSuccess already showed.
            if (studentName.orEmpty().isNotEmpty()) {
                mTvName?.text = studentName
            }

            //电子合同
            contractPdf = data.contractPdf
            KLog.dLog("contractPdf=$contractPdf")

            isSign = data.isSign()

            studentId = data.studentId
            // Saves birth date, student id, name and class name into the user preferences through
            // the KTX edit block. The stored studentId is also the value MyClassActivity receives
            // from onItemClick.
            SpUtil.user.edit {
                putString("birth", data.birth)
                putLong("studentId", studentId)
                putString("name", studentName)
                putString("className", data.className)
            }
        }
        if (mPresenter != null) {
            mPresenter?.getAchievementInfo()
            // Sign-in status is not asked again once this session has seen a sign-in, so the
            // disabled signed-in state is kept.
            if (!isSignPunch) {
                mPresenter?.getSignInStatus()
            }
        }

        (activity as MainActivity).showContractDialog(contractPdf, isSign)

        // Rebuilds the grid so the contract entry matches the new contractPdf.
        mPresenter?.getMineEntityList(mineEntityList, contractPdf, thesisDefenseStage)
    }

    /**
     * Without student details, the grid is rebuilt with no contract.
     */
    override fun getInfoBindError(message: String) {
        contractPdf = null
        mPresenter?.getMineEntityList(mineEntityList, null, thesisDefenseStage)
    }

    override fun getAchievementInfoSuccess(data: AchievementInfoBean?) {
        if (data != null) {
            // Widths are read here rather than in initView, so that layout has had a chance to
            // run.
            if (mLearningAchievementsCertificateWidth == 0) mLearningAchievementsCertificateWidth =
                mTvLearningAchievementsCertificate?.width ?: 0
            if (mLearningAchievementsDataWidth == 0) mLearningAchievementsDataWidth = mTvLearningAchievementsData?.width ?: 0

            //获得证书数量
            val cerNum = data.certNum
            // A positive certificate count shows its bubble. The arrow sits at one eighth of the
            // label width above 10 certificates and at one tenth otherwise. For example, a
            // 240-pixel label gives 24 for 5 certificates and 30 for 12.
            if (cerNum > 0) {
                mBlLearningAchievementsCertificate?.visibility = View.VISIBLE
                mTvLearningAchievementsCertificateData?.text = String.format(getString(R.string._d_sheet), cerNum)

                val mCertificateLookPosition = if (cerNum > 10) mLearningAchievementsCertificateWidth / 8 else mLearningAchievementsCertificateWidth / 10
                mBlLearningAchievementsCertificate?.setLookPosition(mCertificateLookPosition)
            } else {
                mBlLearningAchievementsCertificate?.visibility = View.GONE
            }

            // The duration bubble is shown whenever data exists, even with zero certificates.
            mBlLearningAchievementsDataDuration?.visibility = View.VISIBLE

            //计算学习时长
            val totalLearnTime = data.totalLearnTime
            // 3600000 ms is one hour, matching the less_than_1_hour text of the else branch. The
            // hour count from wholeHours fills the %d of _d_hour.
            if (totalLearnTime > 3600000) {
                // Exactly 3,600,000 ms fails the strict check and shows the less-than-one-hour
                // text. The arrow uses one seventh of the label width below 10 hours and one fifth
                // otherwise. For example, a 350-pixel label gives 50 for 5 hours and 70 for 25
                // hours.
                val time = DateTimeUtils.wholeHours(totalLearnTime)
                mTvLearningAchievementsDataDuration?.text = String.format(getString(R.string._d_hour), time)
                //按小时数的位数调整气泡箭头位置
                when {
                    time < 10 -> {
                        mBlLearningAchievementsDataDuration?.setLookPosition(mLearningAchievementsDataWidth / 7)
                    }
                    time < 100 -> {
                        mBlLearningAchievementsDataDuration?.setLookPosition(mLearningAchievementsDataWidth / 5)
                    }
                    time < 1000 -> {
                        mBlLearningAchievementsDataDuration?.setLookPosition(mLearningAchievementsDataWidth / 5)
                    }
                    else -> {
                        mBlLearningAchievementsDataDuration?.setLookPosition(mLearningAchievementsDataWidth / 5)
                    }
                }
            } else {
                mTvLearningAchievementsDataDuration?.text = getString(R.string.less_than_1_hour)
                mBlLearningAchievementsDataDuration?.setLookPosition(mLearningAchievementsDataWidth / 5)
            }
        } else {
            // No achievement data hides both bubbles and resets the duration text.
            mTvLearningAchievementsDataDuration?.text = getString(R.string.less_than_1_hour)
            mBlLearningAchievementsCertificate?.visibility = View.GONE
            mBlLearningAchievementsDataDuration?.visibility = View.GONE
        }
    }

    /**
     * Puts the achievement area back to zero certificates and less than one hour, with both
     * bubbles hidden.
     */
    override fun getAchievementInfoError(message: String) {
        mTvLearningAchievementsCertificateData?.text = String.format(getString(R.string._d_sheet), 0)
        mTvLearningAchievementsDataDuration?.text = getString(R.string.less_than_1_hour)

        mBlLearningAchievementsCertificate?.visibility = View.GONE
        mBlLearningAchievementsDataDuration?.visibility = View.GONE
    }

    /**
     * Status 0 means not signed in today; any other status counts as signed in and disables the
     * button. A null answer resets the count to 0 and the text to sign in.
     */
    override fun getSignStatusSuccess(data: GetSignInStatusBean?) {
        if (data != null) {
            signInNum = data.num

            if (data.status == 0) {
                mTvSignIn?.text = getString(R.string.sign_in)
                isSignPunch = false
            } else {
                mTvSignIn?.text = getString(R.string.signed_in)
                mTvSignIn?.isEnabled = false
                mTvSignIn?.isClickable = false

                isSignPunch = true
            }
        } else {
            signInNum = 0
            mTvSignIn?.text = getString(R.string.sign_in)
        }
    }

    /**
     * Called after the presenter uploads a new avatar. The new address is stored so the
     * certificate list gets it too.
     */
    override fun modifyUserInfoSuccess(result: Result<String>?, head: String?) {
        headPic = head
        ShowImageUtils.showImage(mIvHead, activity, headPic)
    }

    override fun signInSuccess() {
        // The popup shows the count after this sign-in: a previous num of 4 shows "5".
        PopupUtils.signInShow(appActivity, (signInNum + 1).toString())

        mTvSignIn?.text = getString(R.string.signed_in)
        mTvSignIn?.isEnabled = false
        mTvSignIn?.isClickable = false

        // Later taps on the button now only show the already-signed toast.
        isSignPunch = true

        mDialog?.dismiss()
    }

    /**
     * Only closes the loading dialog; the button stays in its unsigned state.
     */
    override fun signInError() {
        mDialog?.dismiss()
    }

    /**
     * Missing fields fall back to 0, null and false. The grid is rebuilt because the thesis entry
     * depends on the stage.
     */
    override fun getThesisDefenseStudentInfoSuccess(data: ThesisDefenseStudentInfo?) {
        xyUserId = data?.userId ?: 0
        thesisDefenseStage = data?.stage
        userReservationTeacher = data?.isUserReservationTeacher ?: false
        mPresenter?.getMineEntityList(mineEntityList, contractPdf, thesisDefenseStage)
    }

    /**
     * With no thesis info, the values are reset and the grid is rebuilt without a stage.
     */
    override fun getThesisDefenseStudentInfoError() {
        xyUserId = 0
        thesisDefenseStage = null
        userReservationTeacher = false
        mPresenter?.getMineEntityList(mineEntityList, contractPdf, thesisDefenseStage)
    }

    /**
     * The presenter hands back the built list; onItemClick indexes into this field.
     */
    override fun getMineEntityList(list: MutableList<MineEntity>) {
        mineEntityList = list
        mineListAdapter?.notifyDataSetChanged()
    }

    /**
     * 选定照片后一系列操作（图片上传）
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful picker result with data while a presenter exists. The first
        // path in the "result" list is uploaded, an empty or missing list is ignored, and
        // extraction errors are logged.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null && mPresenter != null) {
            try {
                val pathList = data.getStringArrayListExtra("result")
                if (pathList != null && pathList.isNotEmpty()) {
                    mPresenter?.uploadImg(pathList[0])
                }
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    /**
     * 接收EventBus事件
     * @param eventBean 传递参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBean: EventBean) {
        when (eventBean.eventType) {
            1 -> {
                loginDisplayJudgment(true)
            }
            2 -> {
                loginDisplayJudgment(false)
            }
            3 -> {
                mBlLearningAchievementsDataDuration?.visibility = View.GONE
                mBlLearningAchievementsCertificate?.visibility = View.GONE
                loginDisplayJudgment(true)
            }
            4 -> {
                KLog.eLog("OPEN_FILE")
            }
            else -> {

            }
        }
    }

    /**
     * Uses the same anti-shake and network gates as onClick, with the shake check keyed by the
     * adapter. Login and binding are checked before the list is indexed.
     */
    override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (AntiShake.clickCheck(baseQuickAdapter)) return

        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.abnormal_network))
            return
        }

        if (!SpUtil.isLogin()) {
            startActivity(LoginActivity::class.java)
            return
        }

        if (!isBindFlag) {
            startActivity(BinDingClassActivity::class.java)
            return
        }

        // Positions 0 to 3 have fixed targets, so the presenter must put those four entries first.
        // Later entries are told apart by their image id, so their order does not matter.
        val mineEntity = mineEntityList[position]
        when (position) {
            0 -> {
                //所在院校
                startActivity(MySchoolActivity::class.java)
            }
            1 -> {
                //所学专业
                startActivity(MyMajorActivity::class.java)
            }
            2 -> {
                //所在班级
                startActivity(bundleOf("studentId" to studentId.toString()), MyClassActivity::class.java)
            }
            3 -> {
                startActivity(ApplyStudentActivity::class.java)
            }
            else -> {
                when (mineEntity.imageId) {
                    R.mipmap.ic_mine_mailing_address -> {
                        //收货地址
                        startActivity(bundleOf("url" to "https://h5.shop.example/pages/users/user_address_list/index"), ShopWebActivity::class.java)
                    }
                    R.mipmap.ic_mine_electronic_contract -> {
                        //电子合同
                        if (!contractPdf.isNullOrEmpty()) {
                            startActivity(
                                bundleOf("contractPdf" to contractPdf, "isSign" to isSign),
                                ElectronicContractActivity::class.java
                            )
                        }
                    }
                    R.mipmap.ic_mine_thesis_defense -> {
                        //论文答辩
                        if (thesisDefenseStage != null) {
                            startActivity(
                                bundleOf(
                                    "stage" to thesisDefenseStage,
                                    "userReservationTeacher" to userReservationTeacher,
                                    "xyUserId" to xyUserId
                                ),
                                ThesisDefenseStageActivity::class.java
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Incoming bundles are ignored.
     */
    override fun setBundle(bundle: Bundle?) {
    }

    /**
     * SELECT_IMAGE ties the picker launched from the avatar tap to the check in onActivityResult.
     */
    companion object {
        //图片选择
        private const val SELECT_IMAGE = 100
    }
}
