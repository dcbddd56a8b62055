/*
 * Shows one page of learning-plan courses, filtered by the status string that the parent hands in
 * through setBundle. Loads go through the presenter from onResume and pull-to-refresh (page 1),
 * from load-more (the next page) and from EventBus events. Results come back in getDataSuccess or
 * getWeekLatelyCoursesSuccess, and both fill mCourseList, which the adapter shares. pageNum is the
 * shared state across all of these: 1 means a response replaces the list, a higher number means it
 * appends, and onError steps pageNum back after a failed later page. When logged out, refresh and
 * load-more open the login screen instead, and onResume empties the list.
 */
package com.example.totomohiro.hnstudy.ui.main.learning

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.LearningPlanAdapter
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.mvp.BaseMVPFragment
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course
import com.yz.net.bean.course.WeekLatelyCourseBean
import com.yz.net.bean.event.EventBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 学习计划-子页面
 * */
class LearningPlanChildFragment(
    @LayoutRes private val layoutRes: Int = R.layout.fragment_learning_plan_child
) : BaseMVPFragment<LearningPlanContract.View, LearningPlanPresenter>(),
    LearningPlanContract.View,
    OnRefreshLoadMoreListener,
    OnItemClickListener {
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: LearningPlanAdapter? = null
    /**
     * This same instance is handed to LearningPlanAdapter, so it is changed in place and followed
     * by a notify, never reassigned.
     */
    private val mCourseList = mutableListOf<Course>()
    private var pageNum = 1
    /**
     * Empty until setBundle runs, and sent unchanged with every getData call.
     */
    private var status = ""

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    /**
     * The list is loaded in onResume, which follows every view creation.
     */
    override fun initData() = Unit


    /**
     * The expected total is totalCount, or totalPages when totalCount is 0 or less. Load-more
     * stays on while the list size differs from it. Example: totalCount 25 and pages of 10, 10 and
     * 5 reach size 25, so load-more turns off. Null data gives 0, so an empty list also turns it
     * off.
     */
    override fun getDataSuccess(data: PageInfo<Course>?) {
        // The refresh or load animation is finished first, whatever the data holds.
        Utils.refreshFinish(mSmartRefreshLayout)

        if (pageNum == 1)
            mCourseList.clear()

        var count = 0

        if (data != null) {

            val mList = data.content
            if (!mList.isNullOrEmpty())
                mCourseList.addAll(mList)


            count = data.totalCount

            if (count <= 0)
                count = data.totalPages

        }

        mSmartRefreshLayout?.setEnableLoadMore(mCourseList.size != count)

        mAdapter?.notifyDataSetChanged()


        // Scrolls to the top only after a first page that has items. Any exception here is logged,
        // not thrown.
        try {
            if (pageNum == 1 && mCourseList.isNotEmpty())
                mRecyclerView?.scrollToPosition(0)
        } catch (e: Exception) {
            KLog.eLog(e)
        }

    }

    override fun onError(message: String) {

        // A failed first page empties the list. A failed later page keeps what is already shown,
        // and the next load-more asks for that page again.
        if (pageNum == 1)
            mCourseList.clear()
        else
            pageNum--
        mAdapter?.notifyDataSetChanged()

        // Runs after the rollback, so a failed request still ends the loading animation.
        Utils.refreshFinish(mSmartRefreshLayout)
    }

    /**
     * Load-more stays on only while the list is shorter than weekLatelyCourseCount (for example 12
     * of 12 turns it off). Refresh is switched on again as well.
     */
    override fun getWeekLatelyCoursesSuccess(data: WeekLatelyCourseBean?) {

        Utils.refreshFinish(mSmartRefreshLayout)

        if (pageNum == 1)
            mCourseList.clear()

        var weekLatelyCourseCount = 0

        if (data != null) {

            val mList = data.weekLatelyCourses
            if (!mList.isNullOrEmpty())
                mCourseList.addAll(mList)


            weekLatelyCourseCount = data.weekLatelyCourseCount


        }

        mSmartRefreshLayout?.setEnableRefresh(true)?.setEnableLoadMore(mCourseList.size < weekLatelyCourseCount)

        mAdapter?.notifyDataSetChanged()


        try {
            if (pageNum == 1 && mCourseList.isNotEmpty())
                mRecyclerView?.scrollToPosition(0)
        } catch (e: Exception) {
            KLog.eLog(e)
        }

    }

    /**
     * The isRegistered check keeps a repeated initView from registering twice, which EventBus
     * rejects with an exception.
     */
    override fun initView(mRootView: View) {//初始化控件

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        mSmartRefreshLayout = mRootView.findViewById(R.id.smart_refresh_layout)
        mRecyclerView = mRootView.findViewById(R.id.recycler_view)

        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)


        mAdapter = LearningPlanAdapter(mCourseList, true)
        mAdapter!!.setOnItemClickListener(this)

        // Runs after the adapter exists, because the empty view is attached to that adapter.
        Utils.setEmptyView(activity, mRecyclerView, mAdapter)

        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mRecyclerView?.adapter = mAdapter
    }


    /**
     * A missing bundle or a missing key both leave status as an empty string.
     */
    override fun setBundle(bundle: Bundle?) {
        status = bundle?.getString("status", "") ?: ""
    }


    /**
     * pageNum is raised before the request, and onError lowers it again if the request fails. When
     * logged out, the animation is stopped and pageNum is left unchanged.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (SpUtil.isLogin()) {
            pageNum++
            mPresenter?.getData(pageNum, status)
        } else {
            Utils.refreshFinish(mSmartRefreshLayout)
            startActivity(LoginActivity::class.java)
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (SpUtil.isLogin()) {
            pageNum = 1
            mPresenter?.getData(pageNum, status)
        } else {
            Utils.refreshFinish(mSmartRefreshLayout)
            startActivity(LoginActivity::class.java)
        }
    }

    /**
     * 登录，成功更新数据
     * */
    override fun onResume() {
        // pageNum is reset on every resume, so coming back from login or from details reloads page
        // 1. When logged out, the list is emptied without a request.
        super.onResume()
        pageNum = 1
        if (!SpUtil.isLogin()) {
            mCourseList.clear()
            mAdapter?.notifyDataSetChanged()
        } else
            mPresenter?.getData(pageNum, status)
    }

    /**
     * Steps in order: rapid repeat taps are dropped, then a missing network shows a toast, then
     * only begin_enable 1 opens the details with four extras. Any other value shows a not-started
     * toast. An out-of-range position is caught and logged.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        if (AntiShake.clickCheck(adapter))//频繁点击
            return

        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
            return
        }

        try {
            val courseDetails = mCourseList[position]

            if (courseDetails.begin_enable == 1)
                startActivity(
                    bundleOf(
                        "courseId" to courseDetails.courseId,
                        "courseSource" to courseDetails.courseSource,
                        "title" to courseDetails.courseName,
                        "courseCoverUrl" to courseDetails.courseCoverUrl
                    ),
                    CourseDetailsActivity::class.java
                )
            else
                ToastUtil.showToast(getString(R.string.this_course_has_not_started_yet))

        } catch (e: Exception) {
            KLog.eLog(e)
        }

    }

    /**
     * Runs on the main thread. Type 1 reloads page 1 and keeps the old rows until the response
     * replaces them. Type 2 clears the list with no reload. Type 3 clears the list and then
     * reloads. Type 4 only logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBean: EventBean) {
        when (eventBean.eventType) {
            1 -> {
                pageNum = 1
                mPresenter?.getData(pageNum, status)
            }
            2 -> {
                mCourseList.clear()
                mAdapter?.notifyDataSetChanged()
            }
            3 -> {

                mCourseList.clear()
                pageNum = 1
                mPresenter?.getData(pageNum, status)

            }
            4 -> KLog.eLog("OPEN_FILE")
        }
    }


}
