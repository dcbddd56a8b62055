/*
 * Shows the user's courses page by page, with pull-to-refresh and load-more. initData asks the
 * presenter for page 1. onRefresh resets pageNum to 1 and onLoadMore increments it, and the
 * presenter answers through getMyCourseListSuccess or getMyCourseListError. mCourseList is the
 * same list the adapter shows, so each result is written into it and the adapter is then notified.
 * Tapping a row opens the details screen only for a course whose begin_enable is 1.
 */
package com.example.totomohiro.hnstudy.ui.course.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.MyCourseListAdapter
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.textview.MaterialTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course

class MyCourseListActivity(private val layoutRes: Int = R.layout.activity_my_course_list) :
        BaseMVPActivity<MyCourseListContract.View, MyCourseListPresenter>(),
        MyCourseListContract.View,
        OnRefreshLoadMoreListener,
        OnItemClickListener {

    private var mMyCourseListAdapter: MyCourseListAdapter? = null
    /**
     * The adapter gets this exact list instance at creation, so it must be changed in place and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private val mCourseList: MutableList<Course> = ArrayList()

    private var mRecyclerView: RecyclerView? = null

    private var mSmartRefreshLayout: SmartRefreshLayout? = null

    private var mFootView: View? = null

    /**
     * Number of the page last requested: set to 1 on refresh, raised before each load-more, and
     * lowered again when that load-more fails.
     */
    private var pageNum: Int = 1
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getMyCourseListSuccess(data: PageInfo<Course>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // Only a first-page result clears the list, so a refresh replaces the content while later
        // pages append to it.
        if (pageNum == 1) mCourseList.clear()
        var total = 0
        if (data != null) {
            if (!data.content.isNullOrEmpty()) {
                mCourseList.addAll(data.content!!)
            }
            total = data.totalCount

            // fall back to the page count when no total count is given
            if (total <= 0) {
                total = data.totalPages
            }
        }
        // Example: with totalCount 45 and pages of 20, the list holds 40 after page 2, so
        // load-more stays on; after page 3 it holds 45, so the footer shows and load-more is
        // switched off.
        if (mCourseList.size == total) {
            // The footer view is inflated once and reused on later end-of-list results.
            if (mFootView == null) {
                // The RecyclerView's parent is passed only for layout params; attachToRoot is
                // false, so the adapter decides where the view goes.
                mFootView = layoutInflater.inflate(R.layout.layout_recycler_foot, mRecyclerView?.parent as ViewGroup, false)
                mFootView?.findViewById<TextView>(R.id.tv_foot)?.setText(R.string.no_more_for_now)
            }
            mFootView?.let { mMyCourseListAdapter?.setFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(false)

        } else {
            // Removing the footer matters after a refresh, when a list that had reached its end
            // has more pages again.
            mFootView?.let { mMyCourseListAdapter?.removeFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }

        // A full refresh is used because the list may have been cleared and refilled, not just
        // appended to.
        mMyCourseListAdapter?.notifyDataSetChanged()
    }

    override fun getMyCourseListError(message: String) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // The refresh and load-more indicators are stopped on failure too, so they do not stay
        // active. A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
        mMyCourseListAdapter?.notifyDataSetChanged()

    }

    override fun initView(savedInstanceState: Bundle?) {
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        val tv_title = findViewById<MaterialTextView>(R.id.tv_title)
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mRecyclerView = findViewById(R.id.recycler_view)
        iv_back.setImageResource(R.mipmap.ic_back_white)
        iv_back.setOnClickListener { finish() }

        tv_title.setTextColor(BaseUtil.getResColor(R.color.white))
        tv_title.setText(R.string.my_course)

        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mMyCourseListAdapter = MyCourseListAdapter(mCourseList)
        mMyCourseListAdapter?.setOnItemClickListener(this)
        // The empty view is set up before the adapter is attached to the RecyclerView.
        Utils.setEmptyView(activity, mRecyclerView, mMyCourseListAdapter)

        mRecyclerView?.adapter = mMyCourseListAdapter
    }

    override fun initData() {
        // The first load uses pageNum 1, the initial value.
        mPresenter?.getMyCourseList(pageNum)
    }

    override fun getBundle(intent: Intent) {
    }

    override fun setTitle(): Void? {
        return null
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number is raised before the request; getMyCourseListError undoes this if the
        // request fails.
        pageNum++
        mPresenter?.getMyCourseList(pageNum)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        mPresenter?.getMyCourseList(pageNum)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Quick repeat taps are dropped when AntiShake.clickCheck returns true.
        if (AntiShake.clickCheck(adapter)) return
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.network_error))
            return
        }
        // The position indexes mCourseList directly, which is the list the adapter shows.
        val course = mCourseList[position]
        // The course id, source, name and cover URL are passed under these keys; a course with any
        // other begin_enable value only shows a toast.
        if (course.begin_enable == 1) {
            startActivity(bundleOf(
                    "courseId" to course.courseId,
                    "courseSource" to course.courseSource,
                    "title" to course.courseName,
                    "courseCoverUrl" to course.courseCoverUrl
            ), CourseDetailsActivity::class.java)
        } else {
            ToastUtil.showToast(getString(R.string.this_course_has_not_started_yet))
        }
    }
}
