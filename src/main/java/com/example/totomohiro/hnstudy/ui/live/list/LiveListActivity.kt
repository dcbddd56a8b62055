/*
 * Lists live courses page by page with pull-to-refresh and load-more, and opens a course's screen
 * on tap. pageNo is the shared paging state: onRefresh resets it to 1, onLoadMore raises it, and
 * getLiveCourseListError lowers it again after a failed later page. Each successful page goes
 * through getLiveCourseListSuccess, which replaces or extends mCourseBeanList and decides from the
 * total whether load-more stays enabled. The follow control in a row calls the presenter with the
 * row position, and setFocusSuccess marks that row as followed.
 */
package com.example.totomohiro.hnstudy.ui.live.list

import android.os.Bundle
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.live.LiveCourseListAdapter
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.details.LiveDetailsActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.search.SearchActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.textview.MaterialTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course

class LiveListActivity @JvmOverloads constructor(
    private val layoutRes: Int = R.layout.activity_live_course_list
) : BaseMVPActivity<LiveListContract.View, LiveListPresenter>(), LiveListContract.View,
    View.OnClickListener, OnRefreshLoadMoreListener, OnItemClickListener, OnItemChildClickListener {

    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * 1-based page to request next; when page 1 succeeds, the list is rebuilt from scratch.
     */
    private var pageNo = 1
    /**
     * Rows shown by the adapter; each change here is followed by a notify call on it.
     */
    private val mCourseBeanList = ArrayList<Course>()
    private lateinit var liveCourseListAdapter: LiveCourseListAdapter
    private var mDialog: ProgressLoadingDialog? = null
    /**
     * No-more-data footer, inflated the first time it is needed, then added or removed depending
     * on whether the total is reached.
     */
    private var footView: View? = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDialog = ProgressLoadingDialog(activity)
        val btnBack: ImageView = findViewById(R.id.btn_back)
        val tvTitle: MaterialTextView = findViewById(R.id.tv_title)
        val tvSearch: TextView = findViewById(R.id.tv_search)
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        recyclerView = findViewById(R.id.recycler_view)
        btnBack.setImageResource(R.mipmap.ic_back_white)
        tvTitle.setTextColor(BaseUtil.getResColor(R.color.banner_indicator))
        tvTitle.setText(R.string.live_course)
        btnBack.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        smartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        liveCourseListAdapter = LiveCourseListAdapter(mCourseBeanList)
        liveCourseListAdapter.setOnItemClickListener(this)
        liveCourseListAdapter.setOnItemChildClickListener(this)
        Utils.setEmptyView(activity, recyclerView, liveCourseListAdapter)
        recyclerView?.adapter = liveCourseListAdapter
    }

    override fun initData() {
        // Only the first page is loaded here; later pages come from the refresh layout's
        // callbacks.
        mPresenter?.getLiveCourseList(pageNo)
    }

    override fun getBundle(intent: Intent) {}

    override fun getLiveCourseListSuccess(data: PageInfo<Course>?) {
        mDialog?.dismiss()
        Utils.refreshFinish(smartRefreshLayout)
        //刷新清空集合
        if (pageNo == 1) {
            mCourseBeanList.clear()
        }
        // totalCount stays 0 when data is null; after a refresh has cleared the list, 0 rows then
        // equals 0 and the footer is shown.
        var totalCount = 0
        if (data != null) {
            if (!data.content.isNullOrEmpty()) {
                mCourseBeanList.addAll(data.content as Collection<Course>)
            }
            // When the server gives no positive totalCount, totalPages is used as the target size
            // instead.
            totalCount = data.totalCount
            if (totalCount <= 0) {
                totalCount = data.totalPages
            }
        }
        //是否加载完全部数据
        if (mCourseBeanList.size == totalCount) {
            if (footView == null) {
                // The parent is passed only for layout parameters; attachToRoot is false because
                // the adapter adds the footer itself.
                footView = layoutInflater.inflate(
                    R.layout.layout_recycler_foot,
                    recyclerView!!.parent as ViewGroup,
                    false
                )
                footView?.findViewById<TextView>(R.id.tv_foot)?.setText(R.string.no_more_for_now)
            }
            if (footView != null) {
                liveCourseListAdapter.setFooterView(footView!!)
            }
            smartRefreshLayout?.setEnableLoadMore(false)
        } else {
            if (footView != null) {
                liveCourseListAdapter.removeFooterView(footView!!)
            }
            smartRefreshLayout?.setEnableLoadMore(true)
        }
        // The whole list is redrawn because rows may have been cleared, appended, or both.
        liveCourseListAdapter.notifyDataSetChanged()
    }

    override fun getLiveCourseListError(message: String) {
        mDialog?.dismiss()
        Utils.refreshFinish(smartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNo > 1) pageNo--
    }

    override fun setFocusSuccess(position: Int) {
        mDialog?.dismiss()
        // Only the local row is marked as followed; the page is not reloaded.
        mCourseBeanList[position].focus = 1
        liveCourseListAdapter.notifyItemChanged(position)
    }

    override fun setFocusError() {
        mDialog?.dismiss()
    }

    override fun setTitle(): Void? = null

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.tv_search -> {
                // Search needs a logged-in user; otherwise the login screen opens instead.
                if (SpUtil.isLogin()) {
                    startActivity(SearchActivity::class.java)
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Raised before the request is sent; getLiveCourseListError lowers it again if this page
        // fails.
        pageNo++
        mPresenter?.getLiveCourseList(pageNo)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the next success clear the list before adding rows.
        pageNo = 1
        mPresenter?.getLiveCourseList(pageNo)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // When AntiShake.clickCheck returns true, the tap is ignored.
        if (AntiShake.clickCheck(adapter)) {
            return
        }
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
            return
        }
        val course = mCourseBeanList[position]
        // Courses with liveStatus "w" go to the live details screen with only the id. Any other
        // status opens CourseDetailsActivity with the id, source, name and cover URL.
        if ("w" == course.liveStatus) { //未开播
            startActivity(bundleOf("courseId" to course.courseId), LiveDetailsActivity::class.java)
        } else { //直播中 已结束
            startActivity(bundleOf(
                "courseId" to course.courseId,
                "courseSource" to course.courseSource,
                "title" to course.courseName,
                "courseCoverUrl" to course.courseCoverUrl
            ), CourseDetailsActivity::class.java)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tv_focus_on -> {
                // The row position travels with the request, so setFocusSuccess updates whichever
                // row is at that position when the reply arrives.
                mPresenter?.setFocus(mCourseBeanList[position].courseId, position)
            }
        }
    }
}
