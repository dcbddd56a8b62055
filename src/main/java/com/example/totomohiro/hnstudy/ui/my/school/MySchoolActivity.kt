/*
 * Shows the user's universities as a paged list that supports pull-to-refresh and load-more. It
 * asks MySchoolPresenter for one page at a time and receives the result through onSuccess or
 * onError. pageNum is the shared state: onRefresh resets it to 1, onLoadMore increments it before
 * the request, and onError steps it back after a failed later page. Each page is appended to
 * listData, which the adapter was built with, and the adapter is told to redraw. Tapping a row
 * opens WebContentActivity with that row's title and id.
 */
package com.example.totomohiro.hnstudy.ui.my.school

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
import com.example.totomohiro.hnstudy.adapter.my.MySchoolAdapter
import com.example.totomohiro.hnstudy.ui.web.content.WebContentActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.PageInfo
import com.yz.net.bean.SchoolBean

/**
 * description: 我的大学页面
 */
class MySchoolActivity @JvmOverloads constructor(
    private val layoutRes: Int = R.layout.activity_my_school,
) : BaseMVPActivity<MySchoolContract.View, MySchoolPresenter>(), MySchoolContract.View,
    OnItemClickListener, OnRefreshLoadMoreListener {
    override fun getLayoutRes() = layoutRes

    private var mSmartRefreshLayout:SmartRefreshLayout? = null
    //RecyclerView
    private var mRecyclerView:RecyclerView? = null

    //底部布局
    private var mFootView:View? = null

    /**
     * Backing list for the adapter. It is cleared only when a page-1 response arrives, so a
     * refresh keeps showing the old rows until new data lands.
     */
    private val listData = mutableListOf<SchoolBean>()

    //我的大学适配器
    private var mySchoolAdapter:MySchoolAdapter? = null

    /**
     * Page currently being requested, starting at 1. initData, onLoadMore and onRefresh all send
     * this value.
     */
    private var pageNum = 1


    override fun setTitle(): String {
        return getString(R.string.my_university)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mRecyclerView = findViewById(R.id.recycler_view)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        //我的大学适配器
        mySchoolAdapter = MySchoolAdapter(listData)
        mySchoolAdapter?.setOnItemClickListener(this)
        Utils.setEmptyView(activity, mRecyclerView, mySchoolAdapter)
        //布局
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        //适配器
        mRecyclerView?.adapter = mySchoolAdapter

    }

    override fun initData() {
        mPresenter?.getMySchool(pageNum)
    }

    override fun onSuccess(data: PageInfo<SchoolBean>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        if (pageNum == 1) {
            listData.clear()
        }
        // Example with pages of 10 and a totalCount of 23: pages 1 and 2 leave 10 and 20 rows, so
        // load-more stays on. Page 3 adds 3 rows, the size reaches 23 and the footer appears. A
        // null response yields 0, so an empty first page also counts as complete.
        val totalCount = if (data != null) {
            val content = data.content
            if (!content.isNullOrEmpty()) {
                listData.addAll(content)
            }
            //总数,不大于0时使用总页数替代
            if (data.totalCount > 0) {
                data.totalCount
            } else {
                data.totalPages
            }
        } else {
            0
        }
        //已有数据量等于总数时显示底部布局并关闭加载更多
        if (listData.size == totalCount) {
            // The footer is inflated once and reused on later complete pages. Removing it in the
            // else branch lets a refresh that finds more data hide it again.
            if (mFootView == null) {
                mFootView = layoutInflater.inflate(R.layout.layout_recycler_foot,
                    mRecyclerView?.parent as ViewGroup, false)
                mFootView?.findViewById<TextView>(R.id.tv_foot)?.text = "暂没有其他大学了哦"
            }
            mFootView?.let {
                mySchoolAdapter?.setFooterView(it)
            }
            mSmartRefreshLayout?.setEnableLoadMore(false)
        } else {
            mFootView?.let {
                mySchoolAdapter?.removeFooterView(it)
            }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }
        // Needed because listData is changed directly with clear and addAll rather than through
        // adapter calls.
        mySchoolAdapter?.notifyDataSetChanged()
    }

    override fun onError(code: Int, message: String) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
        //code 为 2001 时弹窗提示,确认后关闭页面
        if (code == 2001) {
            // Confirming the dialog closes this screen. The message is filled with the value from
            // SpUtil.getTeacher().
            WarnDialog(activity
                , getString(R.string.no_class, SpUtil.getTeacher()))
                .rightListener(object : WarnDialog.OnDialogSureClickListener {
                    override fun onDialogRightClick() {
                        finish()
                    }
                })
                .show()
        } else {
            ToastUtil.showToast(message)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes listData directly, so the adapter rows must line up one-to-one with
        // listData.
        val item = listData[position]
        //以 type 3 打开网页内容页
        startActivity(bundleOf("title" to item.title, "type" to 3, "id" to item.id),
            WebContentActivity::class.java)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before the request; onError undoes this if that page fails.
        pageNum++
        mPresenter?.getMySchool(pageNum)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the next onSuccess clear the list before adding the fresh first
        // page.
        pageNum = 1
        mPresenter?.getMySchool(pageNum)
    }



    override fun getBundle(intent: Intent) {
    }

}
