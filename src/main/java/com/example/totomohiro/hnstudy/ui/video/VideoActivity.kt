/*
 * Shows one video in a VideoJzvdStd player, taking its url, title and thumbnail url from the
 * launching intent's extras. initView checks the network first, then sets up the player and starts
 * playback at once. The on-screen back button and system back both let Jzvd leave a non-normal
 * screen before the activity finishes. onDestroy tears the player down step by step and then
 * releases every Jzvd video.
 */
package com.example.totomohiro.hnstudy.ui.video

import android.os.Bundle
import android.view.View
import cn.jzvd.Jzvd
import cn.jzvd.VideoJzvdStd
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.yz.base.BaseActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil

class VideoActivity(private val layoutRes: Int = R.layout.activity_video) : BaseActivity(),
    VideoJzvdStd.OnVideoListener {

    private var mVideoPlayer: VideoJzvdStd? = null

    override fun setTitle(): Void? {
        return null
    }

    override fun getLayoutRes(): Int = this.layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        // Runs before the player is looked up, so with no network the activity finishes with a
        // toast and mVideoPlayer stays null; the return stops the rest of setup from running.
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.network_unavailable))
            finish()
            return
        }
        mVideoPlayer = findViewById<VideoJzvdStd>(R.id.video_player)

        val extras = intent.extras
        // Missing extras or missing keys all fall back to empty strings, so setUp gets an empty
        // url rather than null.
        val videoUrl: String = extras?.getString("url", "") ?: ""
        val videoName: String = extras?.getString("title") ?: ""
        val videoImageUrl: String = extras?.getString("imgUrl") ?: ""

        mVideoPlayer?.originalUrl = videoUrl
        mVideoPlayer?.setUp(videoUrl, videoName)

        if (videoImageUrl.isNotEmpty()) {
            ShowImageUtils.showImage(mVideoPlayer?.thumbImageView, getActivity(), videoImageUrl)
        }

        mVideoPlayer?.backButton?.visibility = View.VISIBLE
        mVideoPlayer?.backButton?.setOnClickListener {
            // SCREEN_NORMAL: the player is in its normal (not fullscreen or tiny) state
            if (mVideoPlayer != null && mVideoPlayer!!.screen == Jzvd.SCREEN_NORMAL) {
                finish()
            } else {
                Jzvd.backPress()
            }
        }
        mVideoPlayer?.setOnVideoListener(this)
        mVideoPlayer?.startVideo()
    }

    override fun initData() {

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // backPress returning true means Jzvd handled the press itself, so the activity stays
        // open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onStatePlaying() {
    }

    override fun onStatePause() {
    }

    override fun onStateAutoComplete() {

    }

    override fun startVideo() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Each teardown step has its own try, so an exception in one is logged and the later steps
        // still run; releaseAllVideos always runs last.
        try {
            mVideoPlayer?.reset()
        } catch (e: Exception) {
            KLog.eLog(e)
        }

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

        try {
            mVideoPlayer?.mediaInterface?.release()
        } catch (e: Exception) {
            KLog.eLog(e)
        }

        Jzvd.releaseAllVideos()
    }
}
