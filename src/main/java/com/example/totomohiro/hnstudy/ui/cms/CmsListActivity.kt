/*
 * Shows a paged list of CMS articles with pull-to-refresh and load-more, and opens the details
 * screen on a tap. pageNum tracks the last requested page: refresh resets it to 1, load-more
 * advances it, and a failed load-more steps it back. Each successful page is appended, or replaces
 * the list when it is page 1. Once the list size reaches the reported total, load-more is turned
 * off and a footer is shown.
 */
package com.example.totomohiro.hnstudy.ui.cms

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.cms.CmsAdapter
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.KLog
import com.yz.net.bean.PageInfo
import com.yz.net.bean.cms.Cms

/**
 * 学院资讯
 */
class CmsListActivity(private val layoutResId: Int = R.layout.activity_cms_list) : BaseMVPActivity<CmsContract.View, CmsPresenter>(), CmsContract.View,OnRefreshLoadMoreListener,
    OnItemClickListener {

    /**
     * One-based, and sent unchanged to the presenter, which asks for 20 items per page.
     */
    private var pageNum = 1
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private var mRecyclerView : RecyclerView? = null
    private var mCmsAdapter : CmsAdapter? = null
    private val mCmsList: MutableList<Cms> = mutableListOf()
    /**
     * Inflated the first time the end is reached and then reused, so it is added to or removed
     * from the adapter rather than rebuilt.
     */
    private var mFootView : View? = null

    override fun getLayoutRes(): Int {
        return layoutResId
    }

    override fun setTitle(): String {
        return getString(R.string.college_information)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mRecyclerView =  findViewById(R.id.recycler_view)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mCmsAdapter = CmsAdapter(mCmsList)
        Utils.setEmptyView(activity, mRecyclerView, mCmsAdapter)
        mCmsAdapter?.setOnItemClickListener(this)
        mRecyclerView?.adapter = mCmsAdapter
    }

    override fun initData() {
        mPresenter?.getCmsList(pageNum)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        mPresenter?.getCmsList(pageNum)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        mPresenter?.getCmsList(pageNum)
    }

    override fun getBundle(intent: Intent) {

    }

    override fun getCmsListSuccess(data: PageInfo<Cms>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // Page 1 replaces the list, whether the request came from initData or from a refresh.
        if (pageNum == 1) mCmsList.clear()
        var totalCount = 0
        if (null != data) {
            if (!data.content.isNullOrEmpty()) mCmsList.addAll(data.content!!)
            // Falls back to totalPages when totalCount is 0 or less. A null page leaves the total
            // at 0.
            totalCount = if (data.totalCount > 0) data.totalCount else data.totalPages
        }
        // For example, with totalCount 45 and 20 per page, sizes 20 and 40 keep load-more on, and
        // the third page brings the size to 45, which adds the footer and turns load-more off. A
        // null or empty first page also matches 0 and ends the list.
        if (mCmsList.size == totalCount) {
            if (null == mFootView) {
                mFootView = layoutInflater.inflate(R.layout.layout_recycler_foot, mRecyclerView?.parent as ViewGroup, false)
                mFootView?.findViewById<TextView>(R.id.tv_foot)?.text = getString(R.string.cms_foot)
                mFootView?.setBackgroundResource(com.yz.base.R.color.fff2f4f9)
            }
            mFootView?.let { mCmsAdapter?.setFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(false)
        } else {
            // If a later refresh finds more items, the footer is removed and load-more comes back.
            mFootView?.let { mCmsAdapter?.removeFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }
        mCmsAdapter?.notifyDataSetChanged()
    }

    override fun getCmsListError(message: String) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
        KLog.eLog(message)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        startActivity(Bundle().apply { putInt("cmsId",mCmsList[position].cmsId) },CmsDetailsActivity::class.java)
    }

    override fun getCmsDetailsError(message: String) {
    }

    override fun getCmsDetailsSuccess(data: Cms?) {
    }
}
