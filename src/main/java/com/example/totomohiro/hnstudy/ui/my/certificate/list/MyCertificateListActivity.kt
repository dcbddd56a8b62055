/*
 * Shows certificate courses in a three-column grid, under a header whose name and avatar come from
 * the launching intent. initData asks the presenter for the list and shows a loading dialog. The
 * presenter answers through onCertListSuccess or onCertListError, and each of these dismisses the
 * dialog. Tapping a cell opens CertificateActivity with that course's title and finish time.
 */
package com.example.totomohiro.hnstudy.ui.my.certificate.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.certificate.MyCertificateAdapter
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.my.certificate.detail.CertificateActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.ToastUtil
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course

class MyCertificateListActivity(
    private val layoutRes: Int = R.layout.activity_my_certificate_list
) : BaseMVPActivity<MyCertificateListContract.View, MyCertificateListPresenter>(),
    MyCertificateListContract.View, OnItemClickListener {
    /**
     * Created in initView; if initData ran before it, the null check would silently skip show().
     */
    private var mDialog: ProgressLoadingDialog? = null
    private var mMyCertificateAdapter: MyCertificateAdapter? = null
    /**
     * Header values stored by getBundle and read once in initView; a missing extra becomes an
     * empty string, while they stay null if getBundle never ran.
     */
    private var mName: String? = null
    private var mImg: String? = null

    override fun setTitle(): Nothing? = null

    override fun getLayoutRes(): Int = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        mDialog = ProgressLoadingDialog(getActivity())
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mMyCertificateAdapter = MyCertificateAdapter()
        Utils.setEmptyView(getActivity(), recyclerView, mMyCertificateAdapter!!)
        mMyCertificateAdapter?.setOnItemClickListener(this)
        // Three cells per row; the adapter also handles the empty state set up just above.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = mMyCertificateAdapter

        ShowImageUtils.showImage(
            findViewById(R.id.iv_head), getActivity(), mImg, R.mipmap.pic_mine_default_head
        )
        findViewById<TextView>(R.id.tv_name).text = mName
    }

    override fun initData() {
        // The request is dispatched first and the dialog shown after; either presenter callback
        // dismisses it.
        getMPresenter()?.getCertList()
        mDialog?.show()
    }

    override fun onCertListSuccess(data: PageInfo<Course>?) {
        mDialog?.dismiss()
        // data?.content is null when the response carried no page, and the adapter is given that
        // null.
        mMyCertificateAdapter?.setNewInstance(data?.content)
    }

    override fun onCertListError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes the same list setNewInstance filled, so the tapped cell and the course
        // sent on always match.
        val data = mMyCertificateAdapter?.data?.get(position)
        // finish_time falls back to 0L when the course has no progress record, so
        // CertificateActivity always gets a Long under lastTime.
        startActivity(bundleOf(
            "courseName" to data?.courseTitle,
            "lastTime" to (data?.progressData?.finish_time ?: 0L)
        ), CertificateActivity::class.java)
    }

    override fun getBundle(intent: Intent) {
        val bundle = intent.extras
        mName = bundle?.getString("name") ?: ""
        mImg = bundle?.getString("img") ?: ""
    }
}
