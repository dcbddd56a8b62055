/*
 * Shows a trial lesson screen with a video player on top and a two-page pager below: a description
 * page and a video list page. The presenter's getDetails result fills the description fragment's
 * bundle and the top bar title. Picking an item in the video list calls selectVideo, which stops
 * current playback, loads the chosen video and cover, and auto-starts every pick after the first.
 * Player state callbacks and lifecycle pauses keep the list's playing marker in step through
 * setSelectPlaying. getBundle has to run before initView and initData, as both read trialId.
 */
package com.example.totomohiro.hnstudy.ui.audition.details

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2

import cn.jzvd.Jzvd
import cn.jzvd.VideoJzvdStd

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.MyViewPagerAdapter
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.audition.details.content.AuditionContentFragment
import com.example.totomohiro.hnstudy.ui.audition.details.video.AuditionVideoFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.yz.base.BaseFragment
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.online.VideoOnline
import com.yz.net.bean.online.VideoOnlineTrial

/**
 * The layout can be swapped through the constructor parameter; by default it is
 * activity_audition_details.
 */
class AuditionDetailsActivity(private val layoutRes: Int = R.layout.activity_audition_details) : BaseMVPActivity<AuditionDetailsContract.View, AuditionDetailsPresenter>(),
    AuditionDetailsContract.View, TabLayoutMediator.TabConfigurationStrategy, AuditionVideoFragment.SelectVideoListener,
    VideoJzvdStd.OnVideoListener, View.OnClickListener {
    //加载等待
    private var mDialog: ProgressLoadingDialog? = null

    //试听课id
    private var trialId = 0

    //标题
    private var mTvTitle: TextView? = null

    //播放器
    private var mVideoPlayer: VideoJzvdStd? = null

    //选择视频位置
    private var selectPosition = 0

    //Fragment集合
    private val listFragment: MutableList<BaseFragment> = ArrayList()

    //String集合
    private val listString: MutableList<String> = ArrayList()

    private var mTabLayout: TabLayout? = null

    //内容
    private val mAuditionContentFragment = AuditionContentFragment()

    //视频列表
    private val mAuditionVideoFragment = AuditionVideoFragment()

    override fun getLayoutRes(): Int {
        return layoutRes
    }


    /**
     * Replaces the description fragment's bundle with one holding trialDetail and trialId;
     * trialDetail is null when data is null.
     */
    override fun getDetailsSuccess(data: VideoOnlineTrial?) {
        mDialog?.dismiss()
        val bundle = bundleOf(
            "trialDetail" to data?.trialDetail, "trialId" to this.trialId
        )
        mAuditionContentFragment.setBundle(bundle)
        setTopBarTitle(data?.trialTitle)
    }

    /**
     * A failed load logs and toasts the message, then closes the screen.
     */
    override fun getDetailsError(message: String) {
        mDialog?.dismiss()
        KLog.eLog(message)
        ToastUtil.showToast(message)
        this.finish()
    }


    override fun setTitle(): String {
        return ""
    }

    /**
     * Pages go in a fixed order: index 0 is details and index 1 is the video list. listString and
     * listFragment must stay parallel, because onConfigureTab reads titles by page position.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDialog = ProgressLoadingDialog(getActivity())
        mVideoPlayer = findViewById(R.id.video_player)
        mTvTitle = findViewById(R.id.tv_title)
        mTabLayout = findViewById(R.id.tab_layout)
        val viewPager = findViewById<ViewPager2>(R.id.view_pager)
        // The listener is added before the mediator attaches, so the later tab selection redraws
        // the selected tab's custom view.
        mTabLayout?.addOnTabSelectedListener(mOnTabSelectedListener)
        listString.add(this.getString(R.string.details))
        val bundle = bundleOf(
            "trialId" to this.trialId
        )
        // At this point both fragments get the same bundle, which holds only trialId.
        mAuditionContentFragment.setBundle(bundle)
        listFragment.add(mAuditionContentFragment)
        listString.add(this.getString(R.string.video))
        mAuditionVideoFragment.setSelectVideoListener(this)
        mAuditionVideoFragment.setBundle(bundle)
        listFragment.add(mAuditionVideoFragment)
        viewPager.setAdapter(MyViewPagerAdapter(listFragment, this.getActivity()))
        // Swiping is off, so pages change only through the tabs.
        viewPager.setUserInputEnabled(false)
        // The offscreen limit equals the page count (2), so both pages stay loaded and the video
        // fragment can receive setSelectPlaying while the details page is shown.
        viewPager.setOffscreenPageLimit(listFragment.size)
        mTabLayout?.let { TabLayoutMediator(it, viewPager, true, this).attach() }
        // The screen opens on the video list tab, at index 1.
        mTabLayout?.apply {
            this.selectTab(getTabAt(1))
        }
        mVideoPlayer?.setOnVideoListener(this)
        // Hides the player's own select-video icon on this screen.
        mVideoPlayer?.mIvSelectVideo?.visibility = View.GONE

        mVideoPlayer?.mIvFastForward?.setOnClickListener(this)
        mVideoPlayer?.mIvBackOff?.setOnClickListener(this)
    }


    override fun initData() {
        mPresenter?.getDetails(trialId)
    }


    override fun getBundle(intent: Intent) {
        // A missing extra gives trialId 0.
        this.trialId = intent.extras?.getInt("trialId", 0) ?: 0
    }

    /**
     * 更新Tab
     * @param isSelect 是否选中
     * @param index 位置
     * @param strTitle 标题
     */
    private fun initMyTab(isSelect: Boolean, index: Int, strTitle: CharSequence?): View? {
        // A fresh tab view is inflated on every call instead of restyling the old one. Selected
        // tabs get white icon and text on the selected background; others get gray. An index
        // outside 0..2 leaves the icon unset.
        val view = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_course_details_tab, null, false)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = strTitle
        if (isSelect) {
            when (index) {
                0 -> ivIcon.setImageResource(R.mipmap.ic_my_course_desc_white)
                1 -> ivIcon.setImageResource(R.mipmap.ic_my_course_video_white)
                2 -> ivIcon.setImageResource(R.mipmap.ic_my_course_homework_white)
            }
            tvTitle.setTextColor(BaseUtil.getResColor(R.color.white))
            view.setBackgroundResource(R.drawable.bg_rb_course_details_select)
        } else {
            when (index) {
                0 -> ivIcon.setImageResource(R.mipmap.ic_my_course_desc_gray)
                1 -> ivIcon.setImageResource(R.mipmap.ic_my_course_video_gray)
                2 -> ivIcon.setImageResource(R.mipmap.ic_my_course_homework_gray)
            }
            tvTitle.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            view.setBackgroundResource(R.drawable.bg_rb_course_details_un_select)
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        // Besides the library's pause, pause() also clears the list's playing marker.
        Jzvd.goOnPlayOnPause()
        pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mTabLayout?.removeOnTabSelectedListener(mOnTabSelectedListener)
        // stop() pauses, resets and releases the player before all Jzvd videos are released.
        stop()
        Jzvd.releaseAllVideos()
    }

    /**
     * The mediator calls this once per page, and every tab starts in the unselected style. The
     * listener switches the styles later.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val strTitle: CharSequence = listString.get(position)
        tab.text = strTitle
        tab.setCustomView(initMyTab(false, position, strTitle))
    }

    private val mOnTabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            tab.setCustomView(null)
            // Relies on tab.text, which onConfigureTab set, for the title.
            tab.setCustomView(initMyTab(true, tab.position, tab.text))
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.setCustomView(null)
            tab.setCustomView(initMyTab(false, tab.position, tab.text))
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * Example: the first call (isFirst true) loads the video without starting it and marks the
     * item not playing. Every later call starts playback after 50 ms and marks the item playing.
     * The description fragment's bundle is reset to trialId only, without trialDetail.
     */
    override fun selectVideo(videoOnline: VideoOnline, position: Int) {
        this.selectPosition = position
        val bundle = bundleOf(
            "trialId" to this.trialId
        )
        mAuditionContentFragment.setBundle(bundle)
        val title = videoOnline.onlineTitle
        mTvTitle?.text = title
        // The current video is stopped and released before the player is set up with the new
        // source.
        stop()
        // onlineUrl is a relative path appended to the CDN base.
        val videoUrl = "https://cdn.vendor.example/" + videoOnline.onlineUrl
        mVideoPlayer?.originalUrl = videoUrl
        mVideoPlayer?.setUp(videoUrl, title)
        ShowImageUtils.showImage(mVideoPlayer?.thumbImageView, getActivity(), videoOnline.onlineCoverUrl)
        KLog.eLog("isFirst=${isFirst}")
        if (!isFirst) {
            //如果不是第一次播放 则自动播放
            mHandler.postDelayed({
                mVideoPlayer?.startVideo()
            }, 50)
            mAuditionVideoFragment.setSelectPlaying(selectPosition, true)
        } else {
            mAuditionVideoFragment.setSelectPlaying(selectPosition, false)
        }
        isFirst = false
    }


    override fun startVideo() {
        KLog.dLog("startVideo")
    }

    override fun onStatePlaying() {
        // Keeps the list's playing marker for the selected item in step with the player state.
        mAuditionVideoFragment.setSelectPlaying(selectPosition, true)
        KLog.dLog("onStatePlaying")
    }

    override fun onStatePause() {
        mAuditionVideoFragment.setSelectPlaying(selectPosition, false)
        KLog.dLog("onStatePause")
    }

    override fun onStateAutoComplete() {
        KLog.dLog("onStateAutoComplete")
        // Shows R.string.online followed by the contact teacher that the Mine tab stores, or nothing appended if it
        // is absent.
        WarnDialog(getActivity(), getString(R.string.online) + (SpUtil.getTeacher() ?: "")).showSingle().show()
    }

    override fun onStop() {
        super.onStop()
        // Runs pause() again, so the marker is cleared even when onPause already did it.
        pause()
    }

    /**
     * 暂停
     */
    private fun pause() {
        // Each step has its own try, so a failure in one does not skip the next. The list marker
        // is cleared in every case.
        try {
            mVideoPlayer?.mediaInterface?.pause()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        try {
            mVideoPlayer?.onStatePause()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        mAuditionVideoFragment.setSelectPlaying(selectPosition, false)
    }

    /**
     * 停止播放
     */
    private fun stop() {
        // Pauses first, then resets and releases the media interface, each step guarded on its
        // own.
        pause()
        try {
            mVideoPlayer?.reset()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        try {
            mVideoPlayer?.mediaInterface?.release()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    /**
     * Bound to the main looper, so the delayed startVideo runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    //是否第一次进入
    private var isFirst = true

    override fun onClick(v: View) {
        val id = v.id
        // Buttons are matched by comparing view ids with the player's own buttons.
        if (id == mVideoPlayer?.mIvFastForward?.id) {
            //快进
            val currentPosition = mVideoPlayer?.currentPositionWhenPlaying ?: 0L
            val duration = mVideoPlayer?.duration ?: 0L
            // Jumps 15000 ms only if more than that remains. For example, at 50000 of 60000 ms,
            // 10000 ms remain, so there is no seek.
            if (duration - currentPosition > 15 * 1000) {
                mVideoPlayer?.mediaInterface?.seekTo(currentPosition + 15 * 1000)
            }
        } else if (id == mVideoPlayer?.mIvBackOff?.id) {
            //快退
            val currentPosition = mVideoPlayer?.currentPositionWhenPlaying ?: 0L
            // Rewinds 15000 ms only past that mark. At 20000 ms it seeks to 5000 ms; at 10000 ms
            // it does nothing.
            if (currentPosition > 15 * 1000) {
                mVideoPlayer?.mediaInterface?.seekTo(currentPosition - 15 * 1000)
            }
        }
    }
}
