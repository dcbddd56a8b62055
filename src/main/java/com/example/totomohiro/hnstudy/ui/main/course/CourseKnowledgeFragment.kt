/*
 * Shows three preview sections: the user's courses, live courses and trial lessons. Each section
 * is filled by one presenter request and is hidden when its list ends up empty or the request
 * fails. initData starts the requests, and pull-to-refresh or login, logout and class-switch
 * events rerun it. Taps are checked for repeats and for the network first. Trial lessons then open
 * freely, while course taps pass a login check before opening live details, course details or a
 * not-started toast.
 */
package com.example.totomohiro.hnstudy.ui.main.course

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.CourseKnowledgeMyCourseAdapter
import com.example.totomohiro.hnstudy.adapter.home.HomeAuditionCourseAdapter
import com.example.totomohiro.hnstudy.ui.audition.details.AuditionDetailsActivity
import com.example.totomohiro.hnstudy.ui.audition.list.AuditionListActivity
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.details.LiveDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.list.LiveListActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.main.learning.LearningPlanActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.yz.base.mvp.BaseMVPFragment
import com.yz.base.util.BaseUtil
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course
import com.yz.net.bean.event.EventBean
import com.yz.net.bean.online.VideoOnlineTrial
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Course-knowledge tab: the user's first courses, live courses and trial lessons, each with a
 * "see more" link. Courses need a login; trial lessons don't.
 */
class CourseKnowledgeFragment(@LayoutRes private val layoutRes: Int = R.layout.fragment_course_knowledge) :
    BaseMVPFragment<CourseKnowledgeContract.View, CourseKnowledgePresenter>(), CourseKnowledgeContract.View,
    OnItemClickListener, View.OnClickListener, OnRefreshListener {

    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private var mClMyCourse: View? = null
    private var mClLiveCourse: View? = null
    private var mClAuditionCourse: View? = null
    /**
     * These are the backing lists handed to the course adapters at creation. showCourses refills
     * them in place rather than giving the adapters new lists.
     */
    private val mMyCourseList = mutableListOf<Course>()
    private val mLiveCourseList = mutableListOf<Course>()
    private var mMyCourseAdapter: CourseKnowledgeMyCourseAdapter? = null
    private var mLiveCourseAdapter: CourseKnowledgeMyCourseAdapter? = null
    private var mAuditionCourseAdapter: HomeAuditionCourseAdapter? = null

    override fun getLayoutRes(): Int = layoutRes

    override fun setBundle(bundle: Bundle?) {}

    override fun initView(mRootView: View) {
        // EventBus throws if the same subscriber registers twice, so the check guards against
        // initView running again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mSmartRefreshLayout = mRootView.findViewById(R.id.smart_refresh_layout)
        mSmartRefreshLayout?.setOnRefreshListener(this)
        // Only pull-to-refresh is used; nothing here loads further pages.
        mSmartRefreshLayout?.setEnableLoadMore(false)
        mClMyCourse = mRootView.findViewById(R.id.cl_my_course)
        mClLiveCourse = mRootView.findViewById(R.id.cl_live_course)
        mClAuditionCourse = mRootView.findViewById(R.id.cl_audition_course)

        mMyCourseAdapter = CourseKnowledgeMyCourseAdapter(mMyCourseList, true)
        mLiveCourseAdapter = CourseKnowledgeMyCourseAdapter(mLiveCourseList, false)
        mAuditionCourseAdapter = HomeAuditionCourseAdapter()
        // Courses stack vertically and trial lessons scroll sideways. All three adapters report
        // taps to this fragment's onItemClick.
        setList(mRootView.findViewById(R.id.rv_my_course), mMyCourseAdapter, RecyclerView.VERTICAL)
        setList(mRootView.findViewById(R.id.rv_live_course), mLiveCourseAdapter, RecyclerView.VERTICAL)
        setList(mRootView.findViewById(R.id.rv_audition_course), mAuditionCourseAdapter, RecyclerView.HORIZONTAL)

        mRootView.findViewById<View>(R.id.tv_my_course_see_all).setOnClickListener(this)
        mRootView.findViewById<View>(R.id.tv_live_see_more).setOnClickListener(this)
        mRootView.findViewById<View>(R.id.tv_audition_course_see_more).setOnClickListener(this)
    }

    /**
     * One item listener serves all three lists, and onItemClick tells them apart by comparing the
     * adapter instance.
     */
    private fun setList(recyclerView: RecyclerView, adapter: BaseQuickAdapter<*, *>?, orientation: Int) {
        adapter?.setOnItemClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, orientation, false)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        // A logged-out user gets no course requests: both course sections are emptied and hidden
        // right away. Trial lessons load either way.
        if (SpUtil.isLogin()) {
            mPresenter?.getMyCourseList()
            mPresenter?.getLiveCourseList()
        } else {
            showCourses(mMyCourseList, mMyCourseAdapter, mClMyCourse, null)
            showCourses(mLiveCourseList, mLiveCourseAdapter, mClLiveCourse, null)
        }
        mPresenter?.getAuditionCourseList()
    }

    /**
     * Both success and error callbacks call this method. Null or empty data leaves the list empty,
     * which hides the section. For example, a page with 3 courses fills 3 rows and makes the
     * section visible.
     */
    private fun showCourses(list: MutableList<Course>, adapter: CourseKnowledgeMyCourseAdapter?, section: View?, data: List<Course>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        list.clear()
        if (!data.isNullOrEmpty()) list.addAll(data)
        adapter?.notifyDataSetChanged()
        section?.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun getMyCourseListSuccess(data: PageInfo<Course>?) =
        showCourses(mMyCourseList, mMyCourseAdapter, mClMyCourse, data?.content)

    /**
     * An error also clears the old rows, so a failed refresh hides the section instead of keeping
     * stale courses.
     */
    override fun getMyCourseListError(message: String) =
        showCourses(mMyCourseList, mMyCourseAdapter, mClMyCourse, null)

    override fun getLiveCourseListSuccess(data: PageInfo<Course>?) =
        showCourses(mLiveCourseList, mLiveCourseAdapter, mClLiveCourse, data?.content)

    override fun getLiveCourseListError(message: String) =
        showCourses(mLiveCourseList, mLiveCourseAdapter, mClLiveCourse, null)

    override fun getAuditionCourseListSuccess(data: PageInfo<VideoOnlineTrial>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        mAuditionCourseAdapter?.setNewInstance(data?.content)
        // Visibility is read back from the adapter after its data is replaced, so a null page
        // hides the section too.
        mClAuditionCourse?.visibility = if (mAuditionCourseAdapter?.data.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun getAuditionCourseListError(message: String) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // Unlike the course sections, the old trial items stay in the adapter; only the section is
        // hidden.
        mClAuditionCourse?.visibility = View.GONE
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A tap that AntiShake.clickCheck flags is dropped. While offline, a toast shows and
        // nothing opens.
        if (AntiShake.clickCheck(view)) return
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
            return
        }
        // Trial lessons are checked before the login gate, so they open without an account. A null
        // trialId sends 0.
        if (adapter == mAuditionCourseAdapter) {
            val trialId = mAuditionCourseAdapter?.data?.get(position)?.trialId ?: 0
            startActivity(bundleOf("trialId" to trialId), AuditionDetailsActivity::class.java)
            return
        }
        // Every course tap below this point needs a login, and a logged-out user goes to the login
        // screen instead.
        if (!SpUtil.isLogin()) {
            startActivity(LoginActivity::class.java)
            return
        }
        // The tapped adapter decides which backing list the position indexes. Any adapter that is
        // not the live adapter is taken to mean the my-course list.
        val course = (if (adapter == mLiveCourseAdapter) mLiveCourseList else mMyCourseList)[position]
        // liveStatus is tested first, so a course with "w" opens live details even when
        // begin_enable is 1. Otherwise, begin_enable 1 opens course details, and any other value
        // shows the not-started toast.
        if ("w" == course.liveStatus) {
            startActivity(bundleOf("courseId" to course.courseId), LiveDetailsActivity::class.java)
        } else if (course.begin_enable == 1) {
            startActivity(
                bundleOf(
                    "courseId" to course.courseId,
                    "courseSource" to course.courseSource,
                    "title" to course.courseName,
                    "courseCoverUrl" to course.courseCoverUrl
                ), CourseDetailsActivity::class.java
            )
        } else {
            ToastUtil.showToast(getString(R.string.this_course_has_not_started_yet))
        }
    }

    override fun onClick(v: View) {
        if (AntiShake.clickCheck(v.id)) return
        when (v.id) {
            // Both course see-more links need a login, while the trial list opens without one,
            // matching onItemClick.
            R.id.tv_my_course_see_all ->
                startActivity(if (SpUtil.isLogin()) LearningPlanActivity::class.java else LoginActivity::class.java)
            R.id.tv_live_see_more ->
                startActivity(if (SpUtil.isLogin()) LiveListActivity::class.java else LoginActivity::class.java)
            R.id.tv_audition_course_see_more -> startActivity(AuditionListActivity::class.java)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
    }

    /** Login (1), logout (2) and class switch (3) reload the tab. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBean: EventBean) {
        // The event is handled on the main thread because initData changes views through
        // showCourses. Other event types, such as 4, are ignored.
        if (eventBean.eventType in 1..3) initData()
    }
}
