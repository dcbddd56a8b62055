/*
 * Shows a paged, pull-to-refresh list of majors and opens a web page for the tapped one. The
 * pageNum field drives the flow: onRefresh resets it to 1, onLoadMore increments it, and both ask
 * the presenter for that page. The presenter then calls success or error. These stop the refresh
 * animation, merge the rows or roll the page back, and decide whether more pages may be loaded.
 * Rows live in listData, which the adapter shares, so changes appear after notifyDataSetChanged.
 */
package com.example.totomohiro.hnstudy.ui.my.major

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
import com.example.totomohiro.hnstudy.adapter.my.MyMajorAdapter
import com.example.totomohiro.hnstudy.ui.web.content.WebContentActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.MajorBean
import com.yz.net.bean.PageInfo

class MyMajorActivity(private val layoutRes: Int = R.layout.activity_my_major) : BaseMVPActivity<MyMajorContract.View, MyMajorPresenter>(),
        MyMajorContract.View,
        OnItemClickListener,
        OnRefreshLoadMoreListener{

    /**
     * This list is passed to the adapter at creation, so it must be changed in place rather than
     * replaced, or the adapter would keep showing the old list.
     */
    private val listData = mutableListOf<MajorBean>()

    private var pageNum:Int = 1

    private var mSmartRefreshLayout:SmartRefreshLayout?=null
    private var mRecyclerView:RecyclerView?=null

    private var myMajorAdapter:MyMajorAdapter?=null

    /**
     * The footer is inflated the first time the list is found complete and is reused afterwards,
     * so later passes only add or remove it.
     */
    private var mFootView:View?=null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): String {
        return getString(R.string.my_major)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mRecyclerView = findViewById(R.id.recycler_view)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        myMajorAdapter = MyMajorAdapter(listData)
        Utils.setEmptyView(getActivity(), mRecyclerView, myMajorAdapter)
        myMajorAdapter?.setOnItemClickListener(this)
        mRecyclerView?.layoutManager = LinearLayoutManager(getActivity())
        mRecyclerView?.adapter = myMajorAdapter
    }

    override fun initData() {
        mPresenter?.getMyMajor(pageNum)
    }

    override fun getBundle(intent: Intent) {}

    override fun success(data: PageInfo<MajorBean>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // Page 1 replaces the list, so a refresh does not duplicate rows; later pages append.
        if (pageNum == 1){
            listData.clear()
        }
        var total = 0
        if(data != null){
            if (!data.content.isNullOrEmpty()) {
                listData.addAll(data.content!!)
            }
            // totalCount is used when it is positive, otherwise totalPages. A null response leaves
            // total at 0, so an empty first page counts as complete.
            total = if (data.totalCount > 0) data.totalCount else data.totalPages
        }

        // With 25 majors and pages of 10, pages 1 and 2 give 10 and 20 rows, which differ from 25,
        // so load-more stays on. Page 3 brings the count to 25, which adds the footer and turns
        // load-more off.
        if (listData.size == total) {
            if (mFootView == null) {
                mFootView = layoutInflater.inflate(R.layout.layout_recycler_foot, mRecyclerView?.parent as ViewGroup, false)
                mFootView?.findViewById<TextView>(R.id.tv_foot)?.text = "暂没有其他专业了哦"
            }
            mFootView?.let { myMajorAdapter?.setFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(false)
        } else {
            mFootView?.let { myMajorAdapter?.removeFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }
        myMajorAdapter?.notifyDataSetChanged()
    }

    override fun error(code: Int, message: String?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
        if (code == 2001){
            // Code 2001 shows a dialog naming the teacher read from SpUtil, and its right button
            // closes this screen; any other failure only shows the message as a toast.
            WarnDialog(getActivity(), getString(R.string.no_class, SpUtil.getTeacher()))
                    .rightListener(object : WarnDialog.OnDialogSureClickListener {
                        override fun onDialogRightClick() {
                            finish()
                        }
                    }).show()
        }else {
            ToastUtil.showToast(message)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Opens WebContentActivity with the row's title and id and a type of 1.
        listData[position].apply {
            startActivity(
                    bundleOf(Pair("title", this.title),
                            Pair("type", 1),
                            Pair("id", this.id)),
                    WebContentActivity::class.java)
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        ++pageNum
        mPresenter?.getMyMajor(pageNum)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        mPresenter?.getMyMajor(pageNum)
    }

}
