/*
 * Shows the videos of one trial as a list and keeps one of them marked as selected or playing.
 * setBundle stores the trial id and initData sends it to the presenter, so the bundle must be set
 * before initData runs or id 0 is requested. getVideoListSuccess rebuilds the shared list, marks
 * the first item selected and reports it to the SelectVideoListener. A tap clears every flag and
 * hands the chosen item to the listener, and setSelectPlaying then sets the flags for a single
 * position.
 */
package com.example.totomohiro.hnstudy.ui.audition.details.video

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.audition.AuditionDetailsVideoAdapter
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.mvp.BaseMVPFragment
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.net.bean.PageInfo
import com.yz.net.bean.online.VideoOnline

class AuditionVideoFragment @JvmOverloads constructor(private val layoutRes: Int = R.layout.fragment_audition_video) : BaseMVPFragment<AuditionVideoContract.View?, AuditionVideoPresenter?>(), AuditionVideoContract.View, OnItemClickListener {

    /**
     * Zero until setBundle runs, and also zero when the bundle is null or has no such key.
     */
    private var trialId = 0
    /**
     * The adapter is given this same list object, so the list is only changed in place by clear
     * and addAll, and each change is followed by notifyDataSetChanged.
     */
    private val mVideoOnline: MutableList<VideoOnline> = ArrayList()
    private var mAuditionDetailsVideoAdapter: AuditionDetailsVideoAdapter? = null
    private var mSelectVideoListener: SelectVideoListener? = null

    fun setSelectVideoListener(selectVideoListener: SelectVideoListener?) {
        mSelectVideoListener = selectVideoListener
    }

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun initView(mRootView: View) {
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAuditionDetailsVideoAdapter = AuditionDetailsVideoAdapter(mVideoOnline)
        mAuditionDetailsVideoAdapter!!.setOnItemClickListener(this)
        Utils.setEmptyView(activity, recyclerView, mAuditionDetailsVideoAdapter!!)
        recyclerView.adapter = mAuditionDetailsVideoAdapter
    }

    override fun initData() {
        mPresenter?.getVideoList(trialId)
    }

    override fun setBundle(bundle: Bundle?) {
        trialId = bundle?.getInt("trialId") ?: 0
    }

    override fun getVideoListSuccess(data: PageInfo<VideoOnline>?) {
        // Cleared first so that a null or empty result leaves an empty list and the empty view
        // instead of the earlier items.
        mVideoOnline.clear()
        if (data != null) {
            val content = data.content
            if (content != null && content.isNotEmpty()) {
                mVideoOnline.addAll(content)
            }
        }
        if (mVideoOnline.isNotEmpty()) {
            // Flags left over from an earlier load are reset so that only item 0 ends up selected.
            // With an empty list nothing is selected and the listener is not called.
            for (online in mVideoOnline) {
                online.isPlaying = false
                online.isSelect = false
            }
            // The first video is selected by default
            mVideoOnline[0].isSelect = true
            mSelectVideoListener?.selectVideo(mVideoOnline[0], 0)
        }
        mAuditionDetailsVideoAdapter?.notifyDataSetChanged()
    }

    override fun getVideoListError(message: String) {
        ToastUtil.showToast(message)
    }

    /**
     * Sets the flags at one position without clearing the others, so it depends on onItemClick or
     * a fresh load having cleared them first. An out-of-range position throws inside the try and
     * is only logged.
     */
    fun setSelectPlaying(selectPosition: Int, isPlaying: Boolean) {
        try {
            mVideoOnline[selectPosition].isSelect = true
            mVideoOnline[selectPosition].isPlaying = isPlaying
            mAuditionDetailsVideoAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Every item is unmarked here and none is marked selected. Marking the chosen item is left
        // to setSelectPlaying.
        for (online in mVideoOnline) {
            online.isPlaying = false
            online.isSelect = false
        }
        mAuditionDetailsVideoAdapter?.notifyDataSetChanged()
        mSelectVideoListener?.selectVideo(mVideoOnline[position], position)
    }

    interface SelectVideoListener {
        fun selectVideo(videoOnline: VideoOnline, position: Int)
    }
}
