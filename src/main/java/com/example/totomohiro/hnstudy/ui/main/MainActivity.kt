/*
 * Runs the app's main screen: a ViewPager2 holds four fragments switched only through a TabLayout
 * whose tabs use custom views, and a "last played" course banner is filled from the "course"
 * SharedPreferences. initView builds three index-aligned lists (fragment, title, icon), wires the
 * tabs to the pager and then fills the banner through setShowLastData. initData and the first
 * window focus schedule delayed update, binding and popup work on a main-looper handler. EventBus
 * events and clicks show, hide or follow the banner, and hideLast clears the stored courseId so
 * the banner stays off until the preferences hold a course again. Presenter results arrive in
 * getInfoBindSuccess, which may offer a contract-signing dialog.
 */
package com.example.totomohiro.hnstudy.ui.main

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2

import cn.jiguang.sdk.utils.JPushUtils
import cn.jzvd.Jzvd

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.MyViewPagerAdapter
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.main.course.CourseKnowledgeFragment
import com.example.totomohiro.hnstudy.ui.main.home.HomeFragment
import com.example.totomohiro.hnstudy.ui.main.learning.LearningPlanFragment
import com.example.totomohiro.hnstudy.ui.main.mine.MineFragment
import com.example.totomohiro.hnstudy.ui.my.contract.ElectronicContractActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.example.totomohiro.hnstudy.utils.PopupUtils
import com.example.totomohiro.hnstudy.utils.UserUtils
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textview.MaterialTextView
import com.yz.base.BaseFragment
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.event.EventBean
import com.yz.net.bean.user.Student
import com.yz.update.UpDateUtils
import com.yz.videocache.HttpProxyCacheServer
import com.yz.videocache.VideoCacheServer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The layout resource is a constructor parameter. The no-argument constructor below supplies
 * R.layout.activity_main, and getLayoutRes hands that value back to the base activity.
 */
class MainActivity(@LayoutRes private val layoutRes: Int) :
    BaseMVPActivity<MainContract.View, MainPresenter>(), MainContract.View,
    View.OnClickListener {

    private var mCourseImg: ShapeableImageView? = null
    private var mCourseTime: MaterialTextView? = null
    private var mCourseTitle: MaterialTextView? = null
    private var lastPlayLayout: ConstraintLayout? = null
    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager2? = null

    private var mLayoutInflater: LayoutInflater? = null
    private var mSignContractDialog: WarnDialog? = null

    /**
     * These three lists stay parallel by index: tab position i maps to listFragment[i],
     * listString[i] and listImage[i]. initMyTab depends on this, so add or reorder entries in all
     * three together.
     */
    private val listFragment: MutableList<BaseFragment> = ArrayList()
    private val listString: MutableList<String> = ArrayList()
    private val listImage: MutableList<Int> = ArrayList()

    private var mHomeFragment = HomeFragment()
    private var mLearningPlanFragment = LearningPlanFragment()

    private var mCourseKnowledgeFragment = CourseKnowledgeFragment()
    private var mMineFragment = MineFragment()
    /**
     * Bound to the main looper, so the delayed runnables below touch views and start activities on
     * the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Only allows the banner; onTabSelected also requires tab 0 and a connected network before it
     * shows it.
     */
    private var showLast = false
    private var courseSource = 0
    /**
     * Starts true so that the first logged-in onResume records a login.
     */
    private var memoryTrimmed = true

    private var course: SharedPreferences? = null
    private var courseId: String? = null
    private var mCourseName: String? = null
    private var mCourseCoverUrl: String? = null

    /**
     * Stays 0 until the window first gains focus, so the festival popup is scheduled at most once
     * per activity instance.
     */
    private var hasFocusNum = 0


    constructor() : this(R.layout.activity_main)




    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getBundle(intent: Intent) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // EventBus throws if the same subscriber registers twice, so the check protects a repeated
        // initView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        findViewById<View>(R.id.closeBtn).setOnClickListener(this)
        lastPlayLayout = findViewById(R.id.lastPlayLayout)
        lastPlayLayout?.setOnClickListener(this)
        mCourseImg = findViewById(R.id.courseImg)
        mCourseTime = findViewById(R.id.courseTime)
        mCourseTitle = findViewById(R.id.courseTitle)
        mTabLayout = findViewById(R.id.tab_layout)
        mViewPager = findViewById(R.id.view_pager)

        mLayoutInflater = LayoutInflater.from(activity)

        course = SpUtil.getSp("course")
        // courseId is read from the "course" preferences here and again by setShowLastData, so the
        // banner click opens the course the banner shows.
        courseId = course?.getString("courseId", "")

        mTabLayout?.addOnTabSelectedListener(mOnTabSelectedListener)

        //添加首页
        listFragment.add(mHomeFragment)
        listString.add(getString(R.string.home_page))
        listImage.add(R.drawable.main_tab_hone_icon)

        //添加学习计划
        listFragment.add(mLearningPlanFragment)
        listString.add(getString(R.string.learning_plan))
        listImage.add(R.drawable.main_tab_learning_plan_icon)

        //添加课程知识
        listFragment.add(mCourseKnowledgeFragment)
        listString.add(getString(R.string.course_knowledge))
        listImage.add(R.drawable.main_tab_course_knowledge_icon)

        //添加我的
        listFragment.add(mMineFragment)
        listString.add(getString(R.string.mine))
        listImage.add(R.drawable.main_tab_mine_icon)

        mViewPager?.adapter = MyViewPagerAdapter(listFragment, activity)
        // With swiping off, pages change only through tab selection, which keeps the tab and the
        // page in step.
        mViewPager?.isUserInputEnabled = false
        val counts = listFragment.size
        // The limit equals the page count (4), so every fragment stays created once it has loaded.
        mViewPager?.offscreenPageLimit = counts
        for (i in 0 until counts) {
            // The listener is added before this loop, and TabLayout selects the first tab added,
            // so onTabSelected already runs for position 0 here, before setShowLastData has set
            // showLast.
            mTabLayout?.newTab()?.setText(listString[i])?.setCustomView(initMyTab(i))?.let {
                mTabLayout?.addTab(it)
            }
        }
        val tab = mTabLayout?.getTabAt(0)
        mTabLayout?.selectTab(tab)

        setShowLastData()
    }

    override fun initData() {
        // Waits 1000 ms before the update check and the binding request. Exceptions are logged,
        // not rethrown.
        handler.postDelayed({
            try {
                UpDateUtils.inspectUpDate("1", activity, 1, Utils.getVersionName())
                mPresenter?.getInfoBind()
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }, 1000)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && hasFocusNum == 0) {
            hasFocusNum = 1
            KLog.eLog("onWindowFocusChanged")
            // The popup is shown 1200 ms after the first focus, and any exception is logged.
            handler.postDelayed({
                try {
                    PopupUtils.showFestivalAdPopup(activity)
                } catch (e: Exception) {
                    KLog.eLog(e)
                }
            }, 1200)
        }

    }

    override fun getUnReadMsgNumber(unReadMsgNumber: String) {
    }

    private val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            try {
                // Clearing and then reassigning the custom view replaces it with a freshly
                // inflated one from initMyTab on every select and unselect.
                tab.setCustomView(null).customView = initMyTab(tab.position)
                // Position 1 is the learning-plan tab. A logged-out user is sent to login, but
                // EventBean(3) is still posted and the pager still switches. This activity
                // receives that event too, and onEvent answers with hideLast, which clears the
                // stored courseId.
                if (tab.position == 1) {
                    if (!SpUtil.isLogin()) {
                        startActivity(LoginActivity::class.java)
                    }
                    EventBus.getDefault().post(EventBean(3))
                }
                mViewPager?.setCurrentItem(tab.position, false)
                // Example: tab 0, online and showLast true gives VISIBLE. Any other tab, no
                // network or showLast false gives GONE.
                lastPlayLayout?.visibility =
                    if (BaseUtil.networkIsNotConnected() || tab.position != 0 || !showLast) View.GONE else View.VISIBLE
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            try {
                tab.setCustomView(null).customView = initMyTab(tab.position)
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }


    /**
     * Inflates with a null parent. It returns null if the inflater isn't set yet or inflation
     * throws. A position outside the lists throws inside the try, so the inflated but unfilled
     * view is returned.
     */
    private fun initMyTab(position: Int): View? {
        var view: View? = null
        try {
            view = mLayoutInflater?.inflate(R.layout.item_main_tab, null)
            view?.findViewById<ShapeableImageView>(R.id.home_icon)?.setImageResource(listImage[position])
            view?.findViewById<MaterialTextView>(R.id.home_text)?.text = listString[position]
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        if (SpUtil.isLogin()) {
            // memoryTrimmed starts true. The first logged-in resume records a login log, and later
            // resumes do so only after onTrimMemory has set the flag again.
            if (memoryTrimmed) {
                // The login log is written 1300 ms after resume.
                handler.postDelayed({ UserUtils.insertLoginLog() }, 1300)
            }
            memoryTrimmed = false
            // Runs on every logged-in resume, not only the first one.
            JPushUtils.initJPush()
        } else {
            // Logging out hides the banner but leaves the stored courseId in place.
            showLast = false
            lastPlayLayout?.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        // Returns early when AntiShake.clickCheck reports a repeated click on the same view id.
        if (AntiShake.clickCheck(v.id)) return
        when (v.id) {
            R.id.lastPlayLayout -> {
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return
                }
                // The stored id string is sent as a Long, together with the fields setShowLastData
                // read.
                if (!courseId.isNullOrEmpty()) {
                    startActivity(
                        bundleOf(
                            "courseId" to courseId?.toLong(),
                            "courseSource" to courseSource,
                            "title" to mCourseName,
                            "courseCoverUrl" to mCourseCoverUrl
                        ), CourseDetailsActivity::class.java
                    )
                }
                // The banner is consumed once it is tapped. hideLast runs even when no course was
                // opened.
                hideLast()
            }
            R.id.closeBtn -> hideLast()
        }
    }

    /**
     * 隐藏上次播放区域,清除当前课程存值
     *
     */
    private fun hideLast() {
        try {
            lastPlayLayout?.visibility = View.GONE
            // A null value removes the key, so the next getString falls back to "" and
            // setShowLastData leaves showLast false.
            course?.edit()?.putString("courseId", null)?.apply()
            showLast = false
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }


    override fun getInfoBindSuccess(data: Student?) {
        // A null result is ignored and no dialog appears.
        if (data == null) return
        showContractDialog(data.contractPdf, data.isSign())

    }

    fun showContractDialog(contractPdf: String?, isSign: Int) {
        // The dialog appears only when a contract PDF is present and isSign is 0.
        if (!contractPdf.isNullOrEmpty() && isSign == 0) {
            // The dialog is built once. Its right-button listener keeps the contractPdf and isSign
            // of the first call, and later calls reuse that dialog.
            if (mSignContractDialog == null) {
                mSignContractDialog =
                    WarnDialog(activity, "您还未签署协议，是否前往签署电子协议？")
                        .rightListener(object : WarnDialog.OnDialogSureClickListener {
                            override fun onDialogRightClick() {
                                startActivity(
                                    bundleOf(
                                        "contractPdf" to contractPdf,
                                        "isSign" to isSign
                                    ),
                                    ElectronicContractActivity::class.java
                                )
                            }
                        })
            }
            // The dialog is shown 500 ms later, and any exception is logged.
            handler.postDelayed({
                try {
                    mSignContractDialog?.show()
                } catch (e: Exception) {
                    KLog.eLog(e)
                }
            }, 500)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Any trim level sets the flag, so the next logged-in onResume records a login again.
        memoryTrimmed = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the video cache servers and releases all Jzvd players when the main screen goes
        // away.
        VideoCacheServer.getInstance().stopRunning()
        HttpProxyCacheServer.getProxy().shutdown()
        mTabLayout?.removeOnTabSelectedListener(mOnTabSelectedListener)
        Jzvd.releaseAllVideos()
        System.gc()
    }

    /**
     * Returns null for the title.
     */
    override fun setTitle(): Nothing? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBean: EventBean) {
        // Type 1 rebuilds the banner from preferences. Types 2 and 3 hide it and clear courseId.
        // Type 4 opens WebViewActivity with a viewer URL built from eventBean.data and an empty
        // title. Other types are ignored.
        when (eventBean.eventType) {
            1 -> setShowLastData()
            2, 3 -> hideLast()
            4 -> {
                startActivity(
                    bundleOf(
                        "url" to "http://view.officeapps.live.com/op/view.aspx?src=${eventBean.data}",
                        "title" to ""
                    ), WebViewActivity::class.java
                )
            }
            else -> {
            }
        }
    }

    /**
     * 设置显示当前播放课程视频和名称
     *
     */
    private fun setShowLastData() {
        try {
            // The banner needs both a logged-in user and a non-empty stored courseId. Otherwise
            // the stored course fields are not read.
            courseId = course?.getString("courseId", "")
            showLast = SpUtil.isLogin()
                    && !courseId.isNullOrEmpty()
            if (showLast) {
                mCourseName = course?.getString("courseName", "")
                mCourseTitle?.text = mCourseName
                mCourseTime?.text = course?.getString("videoName", "")
                mCourseCoverUrl = course?.getString("courseCoverUrl", "")
                // Falls back to 0 when the preferences object is null.
                courseSource = course?.getInt("courseSource", 0) ?: 0
                // Loads the cover image into the banner's image view.
                ShowImageUtils.showImage(
                    mCourseImg, activity, mCourseCoverUrl
                )
            }
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }
}
