/*
 * Shows a paged, pull-to-refresh list of activities and opens the details screen for a tapped
 * item. initView connects the refresh layout and the RecyclerView to an adapter built on dataList,
 * and initData requests page 1. Refresh resets pageNum to 1, and load-more increments it before
 * asking the presenter. The presenter reports back through getListSuccess or getListError, which
 * read pageNum to decide whether to replace or append and whether to undo the increment.
 */
package com.example.totomohiro.hnstudy.ui.activity.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.activity.ActivityAdapter
import com.example.totomohiro.hnstudy.ui.activity.details.ActivityDetailsActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.ToastUtil
import com.yz.net.bean.PageInfo
import com.yz.net.bean.activity.Activity

/**
 * 活动列表
 */
class ActivityListActivity(
    private val layoutRes: Int = R.layout.activity_activity_list
) : BaseMVPActivity<ActivityListContract.View, ActivityListPresenter>(), ActivityListContract.View,
    OnRefreshLoadMoreListener, OnItemClickListener {

    private var mFootView: View? = null
    /**
     * Holds the page number most recently requested, which is also the page the next callback is
     * assumed to answer.
     */
    private var pageNum = 1
    private var activityName: String? = null
    private var mRecyclerView: RecyclerView? = null
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    /**
     * The adapter is built on this same list, so changes to it appear after notifyDataSetChanged.
     */
    private val dataList = mutableListOf<Activity>()
    private var activityAdapter: ActivityAdapter? = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): String {
        return getString(R.string.event_registration)
    }

    override fun getBundle(intent: Intent) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mRecyclerView = findViewById(R.id.recycler_view)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        activityAdapter = ActivityAdapter(dataList)
        activityAdapter!!.setOnItemClickListener(this)
        mRecyclerView?.adapter = activityAdapter
    }

    override fun initData() {
        mPresenter?.getList(pageNum)
    }

    override fun getListSuccess(data: PageInfo<Activity>?) {
        // Stops the refresh or load-more animation whether or not data arrived.
        Utils.refreshFinish(mSmartRefreshLayout)
        // Page 1 replaces the existing items, and later pages append to them.
        if (pageNum == 1) {
            dataList.clear()
        }
        var total = 0
        if (data != null) {
            val list = data.content
            if (!list.isNullOrEmpty()) {
                dataList.addAll(list)
            }
            // totalCount 无效时以 totalPages 作为总数
            total = data.totalCount
            if (total <= 0) {
                total = data.totalPages
            }
        }
        // Once every item is loaded, the footer is shown and load-more is turned off. For example,
        // with a total of 23 and pages of 10, the third page brings the list to 23 and ends
        // paging. A null result leaves the total at 0, so this matches only when the list is
        // empty.
        if (dataList.size == total) {
            // The footer is inflated only once and reused on later calls.
            if (mFootView == null) {
                // The parent is passed only for layout params and the view is not attached to it,
                // because the adapter owns the footer.
                mFootView = layoutInflater.inflate(R.layout.layout_recycler_foot, mRecyclerView?.parent as ViewGroup, false)
                val tvFoot = mFootView!!.findViewById<TextView>(R.id.tv_foot)
                tvFoot?.setText(R.string.no_more_for_now)
            }
            activityAdapter?.run {
                mFootView?.let { setFooterView(it) }
            }
            mSmartRefreshLayout?.setEnableLoadMore(false)
        } else {
            // More items remain, so any earlier "no more" footer is removed and load-more is
            // turned back on.
            mFootView?.let {
                activityAdapter?.removeFooterView(it)
            }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }
        activityAdapter?.notifyDataSetChanged()
    }

    override fun getListError(message: String) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
        ToastUtil.showToast(message)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        mPresenter?.getList(pageNum, activityName)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        mPresenter?.getList(pageNum, activityName)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The id falls back to 0 when any link in this chain is null.
        val id = activityAdapter?.data?.get(position)?.id ?: 0
        startActivity(bundleOf("id" to id), ActivityDetailsActivity::class.java)
    }
}
