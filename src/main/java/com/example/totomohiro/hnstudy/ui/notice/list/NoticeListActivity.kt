/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more. Refresh resets
 * pageNum to 1 and load-more increments it, and both ask the presenter for that page.
 * getListSuccess either replaces the rows (page 1) or appends to the list the adapter renders.
 * When the loaded count reaches the reported total, a "no more" footer is attached and load-more
 * is switched off. Tapping a row hands the notice to Utils.dealNotice and marks it read locally.
 */
package com.example.totomohiro.hnstudy.ui.notice.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.notice.NoticeAdapter
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.PageInfo
import com.yz.net.bean.notice.Notice

class NoticeListActivity constructor(
    private val layoutRes: Int = R.layout.activity_notice_list
) : BaseMVPActivity<NoticeContract.View, NoticePresenter>(), NoticeContract.View,
    OnRefreshLoadMoreListener, OnItemClickListener {

    /**
     * This is the adapter's backing list, changed in place, so changes only appear after
     * notifyDataSetChanged.
     */
    private val list = arrayListOf<Notice>()
    /**
     * Holds the 1-based page of the latest request. onRefresh resets it and onLoadMore raises it
     * before calling the presenter.
     */
    private var pageNum = 1
    private var noticeAdapter: NoticeAdapter? = null
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Inflated the first time it is needed and kept, so the same footer view is added or removed
     * on later loads.
     */
    private var mFootView: View? = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): String {
        return getString(R.string.notice_center)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        mSmartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)

        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        noticeAdapter = NoticeAdapter(list)
        noticeAdapter?.setOnItemClickListener(this)
        Utils.setEmptyView(
            activity, mRecyclerView, noticeAdapter,
            R.layout.layout_notice_empty
        )
        mRecyclerView?.adapter = noticeAdapter
    }

    override fun initData() {
        mPresenter?.getList(pageNum)
    }

    override fun getListSuccess(data: PageInfo<Notice>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // Clearing only for page 1 lets a refresh replace the rows while later pages append.
        if (pageNum == 1) list.clear()
        // A null response counts as total 0.
        val total = if (data == null) {
            0
        } else {
            val list = data.content
            if (list?.isNotEmpty() == true) {
                this.list.addAll(list)
            }
            // The total is totalCount when that is above 0, and otherwise totalPages.
            if (data.totalCount > 0) data.totalCount else data.totalPages
        }

        // Example: totalCount 45 with pages of 20 reaches 45 rows after page 3, so the footer
        // shows and load-more stops. Any other row count removes the footer and keeps load-more
        // on.
        if (this.list.size == total) {
            if (mFootView == null) {
                mFootView = layoutInflater.inflate(
                    R.layout.layout_recycler_foot,
                    mRecyclerView?.parent as ViewGroup, false
                )
                mFootView?.findViewById<TextView>(R.id.tv_foot)?.setText(R.string.no_more_for_now)
            }
            mFootView?.let { noticeAdapter?.setFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(false)
        } else {
            mFootView?.let { noticeAdapter?.removeFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }
        noticeAdapter?.notifyDataSetChanged()
    }

    override fun getListError(message: String?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
        ToastUtil.showToast(message)
    }

    override fun getInfoSuccess(data: Notice?) {

    }

    override fun getInfoError(message: String?) {
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.pageNum = 1
        mPresenter?.getList(pageNum)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        mPresenter?.getList(pageNum)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (AntiShake.clickCheck(adapter)) return
        val notice = list[position]
        Utils.dealNotice(notice, activity)
        // Marks the notice read only in memory, so the row redraws without a new fetch.
        notice.isRead = "1"
        noticeAdapter?.notifyDataSetChanged()
    }

    override fun getBundle(intent: Intent) {

    }

}
