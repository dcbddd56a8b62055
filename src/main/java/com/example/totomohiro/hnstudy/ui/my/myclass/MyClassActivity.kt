/*
 * Shows the user's classes in a paged list with pull-to-refresh and load-more, and lets the user
 * switch their default class. User actions call into MyClassPresenter, which answers through
 * getMyClassListSuccess, setDefaultClassSuccess or error. pageNum is the shared page cursor:
 * refresh resets it to 1, load-more increments it and error rolls a load-more step back. listData
 * is the same list instance the adapter displays, so each response changes it in place and then
 * notifies the adapter.
 */
package com.example.totomohiro.hnstudy.ui.my.myclass

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.my.MyClassesAdapter
import com.example.totomohiro.hnstudy.ui.web.content.WebContentActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.ClassBean
import com.yz.net.bean.PageInfo
import com.yz.net.bean.event.EventBean
import org.greenrobot.eventbus.EventBus

/**
 * The layout comes from a constructor parameter with a default, and the activity itself acts as
 * the item, child-view and refresh/load-more listener.
 */
class MyClassActivity(private val layoutRes : Int = R.layout.activity_my_class) : BaseMVPActivity<MyClassContract.View,MyClassPresenter>(),MyClassContract.View,OnItemClickListener,
    OnItemChildClickListener,OnRefreshLoadMoreListener {

    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null

    /**
     * The footer appears once every class is loaded; it is inflated on first need and reused after
     * that.
     */
    private var mFootView : View? = null

    override fun getLayoutRes(): Int =layoutRes

    override fun setTitle(): String? = getString(R.string.my_class)

    override fun initView(savedInstanceState: Bundle?) {
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mRecyclerView = findViewById(R.id.recycler_view)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)

        // The adapter wraps listData itself, so the later clear and addAll calls change what it
        // shows once notifyDataSetChanged runs.
        myClassesAdapter = MyClassesAdapter(listData)
        myClassesAdapter?.run {
            setOnItemClickListener(this@MyClassActivity)
            setOnItemChildClickListener(this@MyClassActivity)
        }
        Utils.setEmptyView(activity,mRecyclerView,myClassesAdapter)
        mRecyclerView?.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = myClassesAdapter
        }
    }

    private val listData = mutableListOf<ClassBean>()
    private var myClassesAdapter : MyClassesAdapter? = null

    /**
     * The page cursor is 1-based and is shared by refresh, load-more, the error rollback and the
     * default-class reload.
     */
    private var pageNum = 1
    private var studentId : String? = null

    override fun initData() {
        mPresenter?.getMyClass(pageNum)

        // The stored user's studentId is read only when none was set from the intent; a missing
        // stored value becomes "0".
        if (studentId.isNullOrEmpty()) studentId = SpUtil.user.getLong("studentId",0).toString()
    }

    override fun getMyClassListSuccess(data : PageInfo<ClassBean>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        var totalCount : Int = 0
        // Only a first-page response replaces the list, while later pages are appended.
        if (pageNum == 1) listData.clear()
        data?.run {
            if (content != null && content!!.isNotEmpty()) listData.addAll(content!!)
            // Falls back to the page count when no total count is given
            totalCount = if (this.totalCount > 0) this.totalCount else totalPages
        }
        // For example, with totalCount 23 and pages of 10, sizes 10 and 20 keep load-more on and
        // page 3 brings 23, which shows the footer. A null response on page 1 leaves both values
        // at 0, so the footer shows as well.
        if (listData.size == totalCount) {
            if (mFootView == null) {
                mFootView =
                    layoutInflater.inflate(R.layout.layout_recycler_foot,mRecyclerView?.parent as ViewGroup,false)
                val tvFoot = mFootView?.findViewById<TextView>(R.id.tv_foot)
                tvFoot?.text = "暂没有其他班级了哦"
            }
            mFootView?.let { myClassesAdapter?.setFooterView(it) }
            mSmartRefreshLayout?.setEnableLoadMore(false)
        } else {
            // The footer is removed only if it was inflated earlier.
            mFootView?.run { myClassesAdapter?.removeFooterView(this) }
            mSmartRefreshLayout?.setEnableLoadMore(true)
        }
        myClassesAdapter?.notifyDataSetChanged()
    }
    override fun error(code : Int ,message: String) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
        if (code == 2001) {
            // For this code the dialog's right button closes the activity; any other code only
            // shows a toast.
            WarnDialog(activity,getString(R.string.no_class, SpUtil.teacher))
                .rightListener(object :WarnDialog.OnDialogSureClickListener{
                    override fun onDialogRightClick() { finish() }
                })
                .show()
        } else {
            ToastUtil.showToast(message)
        }
    }

    override fun setDefaultClassSuccess() {
        pageNum = 1
        mPresenter?.getMyClass(pageNum)
        // The reload request is sent first, and then an EventBean with value 3 is posted to any
        // EventBus subscribers.
        EventBus.getDefault().post(EventBean(3))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position is used as a direct index into listData.
        val bean = listData[position]
        startActivity(bundleOf("title" to bean.title, "type" to 2, "id" to bean.id), WebContentActivity::class.java)
    }

    override fun getBundle(intent: Intent) {
        // A missing extra gives an empty string, which lets the fallback in initData apply.
        studentId = intent.extras?.getString("studentId","") ?: ""
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.tv_switch_to_this_class) {
            WarnDialog(activity,"确定要切换成此班级吗？")
                .leftTextColor(BaseUtil.getResColor(R.color.colorAccent))
                .rightListener(object : WarnDialog.OnDialogSureClickListener {
                    override fun onDialogRightClick() {
                        // The position is captured when the row is clicked, and that row's classId
                        // is read only when the user confirms.
                        mPresenter?.setDefaultClass(listData[position].classId.toString(),studentId)
                    }
                })
                .show()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The cursor is raised before the request is sent; error() lowers it again if the request
        // fails.
        pageNum++
        mPresenter?.getMyClass(pageNum)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        mPresenter?.getMyClass(pageNum)
    }
}
