/*
 * Shows one CMS article with a short list of related articles under it. The article id comes from
 * the "cmsId" intent extra. The presenter fetches the article and the related list separately, and
 * the two answers fill the header views and web view, or the adapter-backed list, independently of
 * each other. Tapping a related item opens another instance of this same screen for that item.
 */
package com.example.totomohiro.hnstudy.ui.cms

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.cms.CmsAdapter
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.ToastUtil
import com.yz.net.bean.PageInfo
import com.yz.net.bean.cms.Cms

/**
 * 资讯详情页
 */
class CmsDetailsActivity(private val layoutResId: Int = R.layout.activity_cms_details) : BaseMVPActivity<CmsContract.View, CmsPresenter>(), CmsContract.View, OnItemClickListener {

    private var mTvTitle : TextView? = null
    private var mTvCreateTime : TextView? = null
    private var mTvClicks : TextView? = null
    private var mTvDesc : TextView? = null
    private var mWebView : WebView? = null
    private var mTvRecyclerTitle : TextView? = null
    /**
     * Stays 0 when the intent carries no extras, so details are then requested for id 0.
     */
    private var mCmsId = 0
    private var mCmsAdapter: CmsAdapter? = null
    /**
     * Changed in place and followed by notifyDataSetChanged whenever results arrive.
     */
    private val mCmsList: MutableList<Cms> = mutableListOf()

    override fun getLayoutRes(): Int {
        return layoutResId
    }

    override fun setTitle(): String {
        return getString(R.string.news)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        mWebView = findViewById(R.id.web_view)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view_news)
        Utils.setLoadDataWebViewSetting(mWebView, activity)
        mCmsAdapter = CmsAdapter(mCmsList)
        Utils.setFootView(activity, recyclerView, mCmsAdapter, getString(R.string.no_more_for_now))
        mCmsAdapter?.setOnItemClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mCmsAdapter
        mTvTitle = findViewById(R.id.tv_title)
        mTvCreateTime = findViewById(R.id.tv_create_time)
        mTvClicks = findViewById(R.id.tv_clicks)
        mTvDesc = findViewById(R.id.tv_desc)
        mTvRecyclerTitle = findViewById(R.id.tv_recycler_title)
    }

    override fun initData() {
        // Relies on getBundle having set mCmsId. The related list is requested without waiting for
        // the details, so either answer may arrive first.
        mPresenter?.getCmsDetails(mCmsId)
        mPresenter?.getRelatedSuggestionCms()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView?.destroy()
    }

    override fun getBundle(intent: Intent) {
        val bundle = intent.extras
        mCmsId = bundle?.getInt("cmsId") ?: 0
    }

    /**
     * Only the related-suggestions request reports here. Each answer replaces the whole list, and
     * a null page or empty content leaves it empty with its heading hidden.
     */
    override fun getCmsListSuccess(data: PageInfo<Cms>?) {
        mCmsList.clear()
        if (!data?.content.isNullOrEmpty()) {
            mCmsList.addAll(data?.content!!)
        }
        mCmsAdapter?.notifyDataSetChanged()
        mTvRecyclerTitle?.visibility = if(mCmsList.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A failure clears any earlier suggestions and hides their heading without showing a message.
     */
    override fun getCmsListError(message: String) {
        mCmsList.clear()
        mCmsAdapter?.notifyDataSetChanged()
        mTvRecyclerTitle?.visibility = View.GONE
    }

    override fun getCmsDetailsSuccess(data: Cms?) {
        mTvTitle?.text = data?.cmsTitle
        mTvCreateTime?.text = data?.let { DateTimeUtils.timeFormat("yyyy-MM-dd", it.createTime) }
        mTvClicks?.text = data?.clicks.toString()
        mTvDesc?.text = data?.cmsDesc
        BaseUtil.loadDataWithBaseURLAddHead(mWebView, data?.cmsContent)
    }

    /**
     * Hides the header fields and shows the message, but leaves the web view and the related list
     * untouched.
     */
    override fun getCmsDetailsError(message: String) {
        ToastUtil.showToast(message)
        mTvTitle?.visibility = View.GONE
        mTvCreateTime?.visibility = View.GONE
        mTvClicks?.visibility = View.GONE
        mTvDesc?.visibility = View.GONE
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Checks connectivity before opening the next article, so a tap while offline only shows a
        // toast.
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.net_not_connect))
        } else {
            // position indexes mCmsList directly, so the list must match what the adapter shows.
            startActivity(Bundle().apply { putInt("cmsId",mCmsList[position].cmsId) },CmsDetailsActivity::class.java)
        }
    }

}
