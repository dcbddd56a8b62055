/*
 * Shows one lecture: the lecture id is read from the launching intent, the presenter is asked for
 * the lecture's details, and a loading dialog stays up until the presenter calls back. On success
 * the title, cover thumbnail and video source are filled in, and the description is handed to the
 * only page in the view pager. On error the activity shows a toast and closes. The video player is
 * paused on pause and released on destroy.
 */
package com.example.totomohiro.hnstudy.ui.lecture.details

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2

import cn.jzvd.Jzvd
import cn.jzvd.VideoJzvdStd

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.MyViewPagerAdapter
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.lecture.details.desc.LectureDescFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.yz.base.BaseFragment
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.course.lecture.Lecture

class LectureDetailsActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_lecture_details) :
    BaseMVPActivity<LectureDetailsContract.View, LectureDetailsPresenter>(), LectureDetailsContract.View,
    VideoJzvdStd.OnVideoListener, TabLayoutMediator.TabConfigurationStrategy,
    View.OnClickListener {

    private var mDialog: ProgressLoadingDialog? = null

    private var mTvTitle: TextView? = null
    private var mTabLayout: TabLayout? = null
    private var mVideoPlayer: VideoJzvdStd? = null

    /**
     * Pages backed by the view pager; only the description fragment is added, so the pager has one
     * page.
     */
    private val listFragment = mutableListOf<BaseFragment>()

    private val mLectureDescFragment = LectureDescFragment()

    /**
     * Stays 0 until getBundle reads "lectureId", and initData sends whatever value is held at that
     * moment.
     */
    private var mLectureId = 0

    override fun getLayoutRes(): Int = layoutRes

    override fun setTitle(): String = getString(R.string.vip_lecture_hall)

    override fun initView(savedInstanceState: Bundle?) {
        mDialog = ProgressLoadingDialog(activity)
        mVideoPlayer = findViewById(R.id.video_player)
        mTvTitle = findViewById(R.id.tv_title)
        mTabLayout = findViewById(R.id.tab_layout)
        val viewPager = findViewById<ViewPager2>(R.id.view_pager)

        listFragment.add(mLectureDescFragment)

        viewPager.adapter = MyViewPagerAdapter(listFragment, activity)
        // Swiping is disabled, and the offscreen limit equals the fragment count (1 here), so
        // every page stays built.
        viewPager.isUserInputEnabled = false
        viewPager.offscreenPageLimit = listFragment.size
        // The tab layout is hidden and no TabLayoutMediator is attached here, so onConfigureTab is
        // not driven by this code.
        mTabLayout?.visibility = View.GONE

        mVideoPlayer?.setOnVideoListener(this)
        // Hides the select-video icon and routes the fast-forward and back-off icons to onClick.
        mVideoPlayer?.mIvSelectVideo?.visibility = View.GONE
        mVideoPlayer?.mIvFastForward?.setOnClickListener(this)
        mVideoPlayer?.mIvBackOff?.setOnClickListener(this)
    }

    /**
     * Rebuilds a tab's custom view with selected or unselected styling whenever the selection
     * changes.
     */
    private val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            tab.customView = null
            tab.customView = initMyTab(true, tab.position, tab.text)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.customView = null
            tab.customView = initMyTab(false, tab.position, tab.text)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * The index picks the icon: 0 is description and 1 is comment, and any other index leaves the
     * icon unset. The view is inflated without a parent.
     */
    private fun initMyTab(select: Boolean, index: Int, title: CharSequence?): View {
        val tabItemView = LayoutInflater.from(activity)
            .inflate(R.layout.item_course_details_tab, null, false)
        val ivIcon = tabItemView.findViewById<ImageView>(R.id.iv_icon)
        val tvTitle = tabItemView.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        if (select) {
            when (index) {
                0 -> ivIcon.setImageResource(R.mipmap.ic_my_course_desc_white)
                1 -> ivIcon.setImageResource(R.mipmap.ic_lecture_comment_select)
            }
            tvTitle.setTextColor(BaseUtil.getResColor(R.color.ffffffff))
            tabItemView.setBackgroundResource(R.drawable.bg_rb_course_details_select)
        } else {
            when (index) {
                0 -> ivIcon.setImageResource(R.mipmap.ic_my_course_desc_gray)
                1 -> ivIcon.setImageResource(R.mipmap.ic_lecture_comment_un_select)
            }
            tvTitle.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            tabItemView.setBackgroundResource(R.drawable.bg_rb_course_details_un_select)
        }
        return tabItemView
    }

    /**
     * The dialog opened here is dismissed by both getLectureDetailsSuccess and
     * getLectureDetailsError.
     */
    override fun initData() {
        mPresenter?.getLectureDetails(mLectureId)
        mDialog?.show()
    }

    override fun getLectureDetailsSuccess(data: Lecture?) {
        // Null data leaves the player and fragment untouched, but the dialog is still dismissed
        // below.
        data?.let {
            val title = data.lectureName
            mTvTitle?.text = title
            val coverUrl = data.lectureCoverUrl
            // An empty cover URL skips the thumbnail load.
            if (coverUrl.isNotEmpty()) {
                ShowImageUtils.showImage(mVideoPlayer?.thumbImageView, activity, coverUrl)
            }
            // The player is reset before setUp so the new source replaces any previous one.
            mVideoPlayer?.reset()
            // The relative lectureUrl is appended to a fixed base address and also kept as
            // originalUrl.
            val videoUrl = "https://cdn.studyhall.example/${data.lectureUrl}"
            mVideoPlayer?.originalUrl = videoUrl
            mVideoPlayer?.setUp(videoUrl, title)

            // The description reaches the fragment under the key "lectureDesc".
            mLectureDescFragment.setBundle(bundleOf("lectureDesc" to data.lectureDesc))
        }
        mDialog?.dismiss()
    }

    override fun getLectureDetailsError(message: String) {
        mDialog?.dismiss()
        KLog.eLog(message)
        ToastUtil.showToast(message)
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Exceptions from the media interface are logged instead of thrown, so leaving the screen
        // cannot crash here.
        Jzvd.goOnPlayOnPause()
        try {
            mVideoPlayer?.mediaInterface?.pause()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mTabLayout?.removeOnTabSelectedListener(mOnTabSelectedListener)
        try {
            // The player is reset, then paused and released, and finally every Jzvd video is
            // released.
            mVideoPlayer?.reset()
            mVideoPlayer?.mediaInterface?.pause()
            mVideoPlayer?.mediaInterface?.release()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        Jzvd.releaseAllVideos()
    }

    /**
     * The video listener callbacks only log.
     */
    override fun startVideo() {
        KLog.dLog("startVideo")
    }

    override fun onStatePlaying() {
        KLog.dLog("onStatePlaying")
    }

    override fun onStatePause() {
        KLog.dLog("onStatePause")
    }

    override fun onStateAutoComplete() {
        KLog.dLog("onStateAutoComplete")
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
    }

    override fun onClick(v: View) {
        val id = v.id
        // AntiShake.clickCheck returns true for a click it treats as repeated, and such a click is
        // ignored.
        if (AntiShake.clickCheck(id)) return
        // Skip forward or back by 15 seconds
        when (id) {
            mVideoPlayer?.mIvFastForward?.id -> {
                val currentPosition = mVideoPlayer?.currentPositionWhenPlaying ?: 0L
                val duration = mVideoPlayer?.duration ?: 0L
                // A forward seek happens only if more than 15000 ms remain. With duration 100000
                // and position 90000, only 10000 remain, so nothing happens. With position 50000,
                // the seek goes to 65000. If the player is null, both values fall back to 0, so
                // there is no seek.
                if (duration - currentPosition > 15000) {
                    mVideoPlayer?.mediaInterface?.seekTo(currentPosition + 15000)
                }
            }
            mVideoPlayer?.mIvBackOff?.id -> {
                val currentPosition = mVideoPlayer?.currentPositionWhenPlaying ?: 0L
                // A back seek happens only past 15000 ms. At 10000 there is no seek, rather than
                // clamping to 0.
                if (currentPosition > 15000) {
                    mVideoPlayer?.mediaInterface?.seekTo(currentPosition - 15000)
                }
            }
        }
    }

    override fun getBundle(intent: Intent) {
        val bundle = intent.extras
        // Missing extras or a missing key both give 0.
        mLectureId = bundle?.getInt("lectureId", 0) ?: 0
    }

}
