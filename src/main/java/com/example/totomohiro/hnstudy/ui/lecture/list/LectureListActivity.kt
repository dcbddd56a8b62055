/*
 * Lists lectures page by page with pull-to-refresh and load-more, and opens a lecture's details on
 * tap. initView wires up the list and the refresh layout, and initData asks the presenter for page
 * 1. onRefresh resets pageNum and onLoadMore steps it before asking again. The presenter answers
 * through getLectureListSuccess or getLectureListError, and both stop the refresh animation.
 * mLectureList is shared with the adapter, so the success path changes it in place and then
 * notifies the adapter.
 */
package com.example.totomohiro.hnstudy.ui.lecture.list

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
import com.example.totomohiro.hnstudy.adapter.lecture.LectureListAdapter
import com.example.totomohiro.hnstudy.ui.lecture.details.LectureDetailsActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.textview.MaterialTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.lecture.Lecture

class LectureListActivity(private val layoutRes: Int) : BaseMVPActivity<LectureListContract.View, LectureListPresenter>(), LectureListContract.View, OnRefreshLoadMoreListener, OnItemClickListener {

    constructor() : this(R.layout.activity_lecture_list)

    /**
     * This is the same list instance the adapter displays; it is never replaced, only cleared and
     * appended to.
     */
    private val mLectureList: MutableList<Lecture> = mutableListOf()
    private var mAdapter: LectureListAdapter? = null

    private var mRecyclerView: RecyclerView? = null
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    /**
     * Holds the page the last request asked for, starting at 1; the success handler reads it to
     * decide whether to replace or append.
     */
    private var pageNum = 1
    /**
     * The footer is built on first need and then reused for the "no more" state.
     */
    private var mFootView: View? = null
    override fun getLayoutRes(): Int = layoutRes
    override fun getBundle(intent: Intent) {

    }

    override fun setTitle(): Void? = null

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ImageView>(R.id.iv_return_back).apply {
            setImageResource(R.mipmap.ic_back_white)
            setOnClickListener { finish() }
        }
        findViewById<MaterialTextView>(R.id.tv_title).apply {
            setTextColor(BaseUtil.getResColor(R.color.white))
            setText(R.string.vip_lecture_hall)
        }
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mAdapter = LectureListAdapter(mLectureList).apply {
            setOnItemClickListener(this@LectureListActivity)
        }
        Utils.setEmptyView(activity, mRecyclerView, mAdapter)
        mRecyclerView?.adapter = mAdapter
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        mPresenter?.getLectureList(pageNum)
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum += 1
        mPresenter?.getLectureList(pageNum)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        mPresenter?.getLectureList(pageNum)
    }

    override fun getLectureListSuccess(data: PageInfo<Lecture>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // Page 1 means a first load or a refresh, so old items are dropped before the new ones are
        // added.
        if (pageNum == 1) {
            mLectureList.clear()
        }
        val total = if (data != null) {
            if (!data.content.isNullOrEmpty()) {
                mLectureList.addAll(data.content!!)
            }
            // totalCount is used when it is positive, otherwise totalPages; a null page gives 0.
            if (data.totalCount > 0) data.totalCount else data.totalPages
        } else {
            0
        }
        // When every item is loaded, the footer shows and load-more stops. For example, with 45
        // lectures in pages of 20, sizes of 20 and 40 keep load-more on, and the third page brings
        // the list to 45, which equals the total. An empty list with a total of 0 also takes this
        // branch.
        if (mLectureList.size == total) {
            if (mFootView == null) {
                mFootView = layoutInflater.inflate(R.layout.layout_recycler_foot, mRecyclerView?.parent as ViewGroup, false)
                val mTextView = mFootView?.findViewById<TextView>(R.id.tv_foot)
                mTextView?.setText(R.string.no_more_for_now)
            }
            mFootView?.let {
                mAdapter?.setFooterView(it)
            }
            mSmartRefreshLayout?.setEnableLoadMore(false)
        } else {
            // Otherwise any footer left from an earlier end state is removed, so a refresh can
            // reopen paging.
            mFootView?.let {
                mAdapter?.removeFooterView(it)
            }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }
        mAdapter?.notifyDataSetChanged()
    }

    override fun getLectureListError(message: String) {
        // Errors stop the refresh animation and keep the loaded list. pageNum steps back, so the
        // next load-more asks for the failed page again.
        Utils.refreshFinish(mSmartRefreshLayout)
        if (pageNum > 1) pageNum--
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // When offline, the tap only shows a toast, so the details screen never opens without a
        // connection.
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.network_error))
            return
        }
        startActivity(bundleOf("lectureId" to mLectureList[position].lectureId), LectureDetailsActivity::class.java)
    }


}
