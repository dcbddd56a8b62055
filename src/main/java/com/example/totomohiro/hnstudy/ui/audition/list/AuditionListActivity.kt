/*
 * Shows a paged list of audition courses with pull-to-refresh and load-more, and opens the details
 * screen for a tapped course. The activity owns the page number: initData and onRefresh ask for
 * page 1, onLoadMore asks for the next page, and the presenter answers through
 * getAuditionListSuccess or getAuditionListError. Page 1 replaces the list and later pages are
 * appended to it. The list length is then compared with the server's total to decide whether
 * load-more stays on and whether the end footer is shown.
 */
package com.example.totomohiro.hnstudy.ui.audition.list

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
import com.example.totomohiro.hnstudy.adapter.audition.AuditionListAdapter
import com.example.totomohiro.hnstudy.ui.audition.details.AuditionDetailsActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.textview.MaterialTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.PageInfo
import com.yz.net.bean.online.VideoOnlineTrial

class AuditionListActivity @JvmOverloads constructor(private val layoutRes: Int = R.layout.activity_audition_list) : BaseMVPActivity<AuditionListContract.View?, AuditionListPresenter?>(), AuditionListContract.View, OnRefreshLoadMoreListener, OnItemClickListener {

    /**
     * The adapter is given this same list, so it is changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private val mVideoOnlineTrialList: MutableList<VideoOnlineTrial?> = ArrayList<VideoOnlineTrial?>()
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * The page last requested. It is raised before the load-more request is sent, so a failed page
     * has to be undone in the error callback.
     */
    private var pageNum = 1
    private var mAuditionListAdapter: AuditionListAdapter? = null
    /**
     * Inflated the first time the end is reached and reused after that, so later calls only add or
     * remove it and never inflate it again.
     */
    private var mFootView: View? = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getBundle(intent: Intent) {}
    override fun setTitle(): Void? {
        return null
    }

    override fun initView(savedInstanceState: Bundle?) {
        val ivLeft = findViewById<ImageView>(R.id.iv_left)
        ivLeft.setImageResource(R.mipmap.ic_back_white)
        ivLeft.setOnClickListener(View.OnClickListener { v: View? -> finish() })
        val tvTitle = findViewById<MaterialTextView>(R.id.tv_title)
        tvTitle.setTextColor(BaseUtil.getResColor(R.color.white))
        tvTitle.setText(R.string.audition_course)
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mRecyclerView = findViewById(R.id.recycler_view)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        mRecyclerView?.setLayoutManager(LinearLayoutManager(getActivity()))
        mAuditionListAdapter = AuditionListAdapter(mVideoOnlineTrialList)
        mAuditionListAdapter!!.setOnItemClickListener(this)
        Utils.setEmptyView(getActivity(), mRecyclerView, mAuditionListAdapter!!)
        mRecyclerView?.setAdapter(mAuditionListAdapter)
    }

    override fun initData() {
        mPresenter?.getAuditionList(pageNum)
    }

    override fun getAuditionListSuccess(data: PageInfo<VideoOnlineTrial?>?) {
        // Stops the refresh or load-more animation, whichever of the two started this request.
        Utils.refreshFinish(mSmartRefreshLayout)
        // Only page 1 clears the list. onRefresh sets pageNum to 1, so the refreshed results
        // replace the old items.
        if (pageNum == 1) {
            mVideoOnlineTrialList.clear()
        }
        var totalCount = 0
        if (data != null) {
            val content = data.content
            if (content != null && content.isNotEmpty()) {
                mVideoOnlineTrialList.addAll(content)
            }
            // Falls back to the page count when no total count is given
            totalCount = data.totalCount
            if (totalCount <= 0) {
                totalCount = data.totalPages
            }
        }
        // The end counts as reached only when the item count equals the total exactly. With 20 per
        // page and a total of 45, pages 1 and 2 give 20 and 40 items and keep load-more on, while
        // page 3 gives 45, shows the footer and turns load-more off. Null data leaves totalCount
        // at 0, so an empty list also counts as the end.
        if (mVideoOnlineTrialList.size == totalCount) {
            if (mFootView == null) {
                // The RecyclerView's parent is passed only to supply layout params, because
                // attachToRoot is false.
                mFootView = layoutInflater.inflate(R.layout.layout_recycler_foot, mRecyclerView?.parent as ViewGroup, false)
                mFootView?.findViewById<TextView>(R.id.tv_foot)?.setText(R.string.no_more_for_now)
            }
            mFootView?.let { mAuditionListAdapter?.setFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(false)
        } else {
            // If the footer was added earlier and the list now falls short of the total, for
            // example after a refresh, the footer is removed and load-more is turned back on.
            mFootView?.let { mAuditionListAdapter?.removeFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }
        mAuditionListAdapter?.notifyDataSetChanged()
    }

    override fun getAuditionListError(message: String) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        mPresenter?.getAuditionList(pageNum)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        mPresenter?.getAuditionList(pageNum)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Without a network connection the details screen is not opened. Otherwise the tapped
        // trial's id is passed under the key "trialId", which is the same key
        // AuditionVideoFragment reads from its bundle.
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.network_no_connection))
            return
        }
        startActivity(bundleOf("trialId" to mVideoOnlineTrialList[position]!!.trialId), AuditionDetailsActivity::class.java)
    }
}
