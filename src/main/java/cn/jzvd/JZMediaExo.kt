/*
 * Adapts a media3 ExoPlayer to the JZMediaInterface used by a Jzvd view. Every player call is
 * posted to a dedicated "JZVD" HandlerThread through mMediaHandler, and events going back to the
 * view are posted through handler, which is bound to the thread that called prepare. Getters and
 * isPlaying return cached fields that posted tasks refresh later, so they report the value from
 * the last completed read rather than the current one. prepare tears down any old player, builds a
 * new one on the media thread, and picks an HLS or progressive source from the URL; player
 * callbacks then drive the view's state, and BufferingUpdate polls the buffered percentage. The
 * shared SAVED_SURFACE decides whether a newly available texture starts prepare or is replaced by
 * the saved one.
 */
package cn.jzvd

import android.accounts.NetworkErrorException
import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import com.yz.base.ContextHolder
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 使用exo播放器，对接口的实现
 */
class JZMediaExo(var jzvd: Jzvd?) : JZMediaInterface, Player.Listener, MediaSourceEventListener {
    /**
     * Created fresh by each prepare and quit by the teardown task that release posts, after that
     * task has released the player.
     */
    @Volatile
    private var mMediaHandlerThread: HandlerThread? = null

    /**
     * Runs all player work in order on the media thread; it is null until the first prepare, so
     * calls made before then are skipped through the ?. chains.
     */
    @Volatile
    private var mMediaHandler: Handler? = null

    /**
     * Bound to the looper of the thread that called prepare, or the main looper if that thread has
     * none; all jzvd callbacks and the HLS source events are delivered on it.
     */
    @Volatile
    private var handler: Handler? = null

    /**
     * Holds the BufferingUpdate created at the end of prepare's task; it is posted when the player
     * enters buffering and reposts itself.
     */
    @Volatile
    private var callback: Runnable? = null

    /**
     * Built on the media thread; release sets it to null at once while the teardown runs later on
     * a captured reference.
     */
    @Volatile
    private var simpleExoPlayer: ExoPlayer? = null

    /**
     * Kept so setMaxVideoBitrate can rebuild the selector's parameters after the player exists.
     */
    @Volatile
    private var trackSelector: DefaultTrackSelector? = null

    /**
     * Read only when prepare builds the renderers factory, so a fallback enabled by an error
     * affects the next player, not the current one.
     */
    @Volatile
    private var enableDecoderFallback: Boolean = false

    /**
     * -1 means no seek is waiting on the media thread.
     */
    @Volatile
    private var previousSeek: Long = -1
    /**
     * Position and duration caches are written on the media thread and read on the caller's
     * thread.
     */
    @Volatile
    private var mCurrentPosition: Long = 0
    @Volatile
    private var mDuration: Long = 0
    /**
     * Written by onPlayWhenReadyChanged and by isPlaying's posted read; onPlaybackStateChanged
     * checks it to decide whether READY means playing.
     */
    @Volatile
    private var playWhenReady = false

    override fun start() {
        mMediaHandler?.post {
            try {
                simpleExoPlayer?.playWhenReady = true
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
        // Queues fresh reads of duration and position so later getter calls see newer cached
        // values.
        getDurationAndCurrentPosition()
    }

    /**
     * The return values are discarded; the only effect is to post the two reads that refresh
     * mDuration and mCurrentPosition.
     */
    private fun getDurationAndCurrentPosition() {
        try {
            getDuration()
            getCurrentPosition()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    /**
     * 准备播放视频
     */
    override fun prepare() {
        try {
            KLog.eLog("prepare")
            // If jzvd is null and there is no current activity, the cast throws and the outer
            // catch ends prepare without building anything.
            val context: Context = jzvd?.context ?: ContextHolder.currentActivity as Context
            // release posts the old player's teardown to the old thread before mMediaHandler is
            // replaced, so that task still runs there.
            release()
            mMediaHandlerThread = HandlerThread("JZVD")
            mMediaHandlerThread?.start()
            // The thread must be started first, since getLooper on a thread that has not started
            // returns null.
            mMediaHandler = mMediaHandlerThread?.looper?.let {
                if (mMediaHandlerThread != null) {
                    Handler(it)
                } else {
                    null
                }
            }
            handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            // The player is built inside this task, so ExoPlayer takes the media thread's looper
            // as its application looper; its listener callbacks therefore arrive on that thread,
            // which is why they post to handler before touching the view.
            mMediaHandler?.post {
                try {
                    //一些参数的配置
                    trackSelector = DefaultTrackSelector(
                        context,
                        AdaptiveTrackSelection.Factory()
                    )//创建一个轨道选择工厂，因为AdaptiveTrackSelection.Factory是已知的自适应实现，所以将其作为参数传递.
                    trackSelector?.let {
                        val renderersFactory: RenderersFactory =
                            DefaultRenderersFactory(context).setEnableDecoderFallback(enableDecoderFallback)
                        // Load control aims to buffer 6 to 10 minutes ahead, starts playback after
                        // 1 s is buffered and resumes after 5 s following a rebuffer, using 64 KiB
                        // allocation segments.
                        simpleExoPlayer =
                            ExoPlayer.Builder(context, renderersFactory)
                                .setTrackSelector(it)//创建一个带轨道选择器的
                                .setLoadControl(
                                    DefaultLoadControl.Builder()
                                        .setAllocator(DefaultAllocator(true, 64 * 1024))
                                        .setTargetBufferBytes(-1)
                                        .setBufferDurationsMs(360000, 600000, 1000, 5000)
                                        .setPrioritizeTimeOverSizeThresholds(false)
                                        .build()
                                )
                                .build()
                    }

                    // DefaultDataSource serves local, asset and content URIs itself and hands
                    // network URIs to the HTTP factory carrying this user agent.
                    val dataSourceFactory: DataSource.Factory =
                        DefaultDataSource.Factory(
                            context,//第一个参数是上下文,
                            DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, "BBS"))
                        )
                    var mediaSource: MediaSource
                    // The data source's current URL is preferred; the view's original URL is used
                    // only when that is null.
                    var currentUrl = jzvd?.jzDataSource?.currentUrl
                    if (currentUrl == null) {
                        currentUrl = jzvd?.originalUrl
                    }

                    KLog.eLog("URL Link = $currentUrl")
                    val mediaItem = MediaItem.Builder()
                        .setUri(Uri.parse(currentUrl))
                        .build()
                    if (currentUrl != null && currentUrl.contains(".m3u8")) {
                        mediaSource =
                            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
                        handler?.let {
                            mediaSource.addEventListener(
                                it,
                                this@JZMediaExo
                            )
                        }
                    } else {
                        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
                    }
                    simpleExoPlayer?.addListener(this@JZMediaExo)
                    // A looping data source maps to repeating the single item; anything else plays
                    // once.
                    simpleExoPlayer?.repeatMode =
                        if (simpleExoPlayer != null && jzvd != null && jzvd?.jzDataSource != null && jzvd!!.jzDataSource.looping) {
                            Player.REPEAT_MODE_ONE
                        } else {
                            Player.REPEAT_MODE_OFF
                        }
                    simpleExoPlayer?.setMediaSource(mediaSource)//把它注入到播放器中
                    simpleExoPlayer?.prepare()//准备异步等待去加载
                    simpleExoPlayer?.playWhenReady = true
                    callback = BufferingUpdate()
                    // The surface wraps whatever surface texture the view's texture view holds
                    // when this task runs; the let only requires a built player.
                    simpleExoPlayer?.setVideoSurface(Surface(simpleExoPlayer?.let {
                        jzvd?.textureView?.surfaceTexture
                    }))
                } catch (e: Exception) {
                    KLog.eLog(e)
                }
            }

        } catch (e: Exception) {
            KLog.eLog(e)
        }

    }

    /**
     * Runs on the media thread; the size is forwarded to the view on handler's thread.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        handler?.post {
            try {
                jzvd?.onVideoSizeChanged(videoSize.width, videoSize.height)
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
        getDurationAndCurrentPosition()
    }

    override fun onRenderedFirstFrame() {
        KLog.eLog("onRenderedFirstFrame")
    }

    override fun pause() {
        getDurationAndCurrentPosition()
        mMediaHandler?.post {
            try {
                simpleExoPlayer?.playWhenReady = false
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    /**
     * Returns the cached flag before the posted read runs, so the answer comes from the last
     * listener callback or an earlier call.
     */
    override fun isPlaying(): Boolean {
        getDurationAndCurrentPosition()
        mMediaHandler?.post {
            try {
                playWhenReady = simpleExoPlayer?.playWhenReady ?: false
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
        return playWhenReady
    }


    override fun seekTo(time: Long) {
        getDurationAndCurrentPosition()
        // A seek to the same time as one still waiting for the player thread is dropped.
        // previousSeek is set right away rather than when the post runs, so calls made before the
        // player thread catches up do not queue duplicates, and it is cleared once the player has
        // taken the seek, so a later seek to that time goes through.
        if (time != previousSeek) {
            previousSeek = time
            // The view's pending seek target is set now and again after the player seeks, so the
            // view sees the target before the media thread runs.
            jzvd?.seekToInAdvance = time
            mMediaHandler?.post {
                try {
                    simpleExoPlayer?.seekTo(time)
                    jzvd?.seekToInAdvance = time
                } catch (e: Exception) {
                    KLog.eLog(e)
                }
                if (previousSeek == time) previousSeek = -1
            }
        }
    }

    /**
     * Does nothing when no player exists; the thread and player are captured into locals so the
     * queued teardown uses them even after a new prepare replaces the fields.
     */
    override fun release() {
        if (simpleExoPlayer != null) {
            val mediaHandlerThread = mMediaHandlerThread
            val exo = simpleExoPlayer
            // Cleared so the next onSurfaceTextureAvailable calls prepare instead of reattaching
            // an old texture.
            SAVED_SURFACE = null
            mMediaHandler?.post {
                if (exo != null) {
                    try {
                        exo.playWhenReady = false
                    } catch (e: Exception) {
                        KLog.eLog(e)
                    }
                    // Each teardown step has its own try so a failing step does not skip the later
                    // ones; the thread is quit last, from inside its own task.
                    try {
                        exo.pause()
                    } catch (e: Exception) {
                        KLog.eLog(e)
                    }
                    try {
                        exo.stop()
                    } catch (e: Exception) {
                        KLog.eLog(e)
                    }
                    try {
                        exo.clearVideoSurface()
                    } catch (e: Exception) {
                        KLog.eLog(e)
                    }
                    try {
                        exo.clearAuxEffectInfo()
                    } catch (e: Exception) {
                        KLog.eLog(e)
                    }

                    try {
                        exo.release()
                    } catch (e: Exception) {
                        KLog.eLog(e)
                    }
                    if (mediaHandlerThread != null) {
                        try {
                            mediaHandlerThread.quit()
                        } catch (e: Exception) {
                            KLog.eLog(e)
                        }
                    }
                }
            }
            // Nulled before the teardown runs, so later posted player calls find no player, and a
            // second release posts nothing.
            simpleExoPlayer = null
        }
    }

    /**
     * Returns the cached value; the first call after prepare returns 0, and the fresh read only
     * shows up on a later call.
     */
    override fun getCurrentPosition(): Long {
        mMediaHandler?.post {
            try {
                mCurrentPosition = simpleExoPlayer?.currentPosition ?: 0
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
        return mCurrentPosition
    }

    override fun getDuration(): Long {
        mMediaHandler?.post {
            try {
                // ExoPlayer reports C.TIME_UNSET while the duration is unknown, and that value is
                // cached unchanged.
                mDuration = simpleExoPlayer?.duration ?: 0
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
        return mDuration
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        mMediaHandler?.post {
            try {
                // ExoPlayer has a single volume, so the second assignment wins: setVolume(0.2f,
                // 0.8f) leaves volume at 0.8.
                simpleExoPlayer?.volume = leftVolume
                simpleExoPlayer?.volume = rightVolume
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    override fun setSpeed(speed: Float) {
        getDurationAndCurrentPosition()
        mMediaHandler?.post {
            try {
                // Only the speed changes; pitch stays at 1.
                simpleExoPlayer?.playbackParameters = PlaybackParameters(speed, 1f)
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        KLog.eLog("onPlayWhenReadyChanged reason=$reason/ready=$playWhenReady")
        // Called on the media thread by the player.
        this.playWhenReady = playWhenReady
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        KLog.eLog("onPlaybackStateChanged playbackState=$playbackState" + ",playWhenReady=" + this.playWhenReady)
        handler?.post {
            try {
                when (playbackState) {
                    Player.STATE_IDLE -> {//播放程序处于此状态，表示其播放引擎处于空闲状态，不加载媒体也没有准备播放。在播放器停止时会发生这种情况。
                    }
                    // Starts the buffered-percentage poll on the media thread each time the player
                    // enters buffering.
                    Player.STATE_BUFFERING -> {//正在播放的期间重新缓冲
                        callback?.let {
                            mMediaHandler?.post(it)
                        }
                    }
                    Player.STATE_READY -> {//播放器已准备好并且可以立即播放媒体
                        // READY while paused leaves the view's state unchanged; only READY with
                        // playWhenReady true reports playing.
                        if (playWhenReady) {
                            jzvd?.state = Jzvd.STATE_PLAYING
                            jzvd?.onStatePlaying()
                        }
                    }
                    Player.STATE_ENDED -> {//完成
                        jzvd?.onAutoCompletion()
                    }
                }
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    /**
     * 出错事件
     */
    override fun onPlayerError(error: PlaybackException) {
        // Network loss or a socket, timeout, unknown-host or network cause shows a network toast;
        // any other error whose text mentions MediaCodec turns on decoder fallback for the next
        // prepare.
        val errorStr = error.toString();
        KLog.eLog(error)

        // 判断网络是否连接及获取错误状态
        try {
            if (BaseUtil.networkIsNotConnected()) {
                ToastUtil.showToast(
                    BaseUtil.getResString(com.yz.base.R.string.network_error)
                )
            } else {
                when (error.cause) {
                    is SocketTimeoutException, is NetworkErrorException, is SocketException, is UnknownHostException -> {
                        ToastUtil.showToast(
                            BaseUtil.getResString(com.yz.base.R.string.network_error)
                        )
                    }

                    else -> {
                        if (errorStr.contains("MediaCodec")) {
                            // 解码器出错时，下次创建播放器启用解码器回退
                            enableDecoderFallback = true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            KLog.eLog(e)
        }

        // The error is reported to the view on handler's thread with fixed codes 1000/1000;
        // prepare runs instead only when no handler has been set.
        if (handler != null) {
            handler?.post {
                jzvd?.onError(1000, 1000, errorStr)
            }
        } else {
            prepare()
        }
    }

    /**
     * 重置播放时间进度
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Only seek discontinuities reach the view; other reasons, such as a repeat wrapping to
        // the start, are ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) { //Seek操作
            handler?.post {
                try {
                    jzvd?.onSeekComplete()
                } catch (e: Exception) {
                    KLog.eLog(e)
                }
            }
        }
    }

    override fun setSurface(surface: Surface?) {
        mMediaHandler?.post {
            try {
                simpleExoPlayer?.setVideoSurface(surface)
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    /**
     * Runs on the caller's thread; before prepare's task has built the selector it does nothing
     * and the limit is not kept for later.
     */
    override fun setMaxVideoBitrate(bitrate: Int) {
        try {
            trackSelector?.parameters
                ?.buildUpon()
                ?.setMaxVideoBitrate(bitrate)
                ?.build()
                ?.let { trackSelector?.setParameters(it) }
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    /**
     * The first available texture is saved and starts prepare; while one is saved, a new texture
     * view gets the saved texture instead, keeping the one the player draws into.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        val savedSurface = SAVED_SURFACE
        if (savedSurface == null) {
            SAVED_SURFACE = surface
            prepare()
        } else {
            try {
                jzvd?.textureView?.surfaceTexture = savedSurface
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false tells TextureView not to release the SurfaceTexture, so the saved texture
     * stays usable when reattached.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * Runs on the media thread and reports to the view through handler; below 100 it reposts
     * itself every 200 ms, so 40 reports and polls again, while 100 reports and removes any queued
     * poll.
     */
    private inner class BufferingUpdate : Runnable {
        override fun run() {
            val percent: Int = simpleExoPlayer?.bufferedPercentage ?: 0
            handler?.post {
                try {
                    jzvd?.setBufferProgress(percent)
                } catch (e: Exception) {
                    KLog.eLog(e)
                }
            }
            if (percent < 100) {
                callback?.let {
                    mMediaHandler?.postDelayed(
                        it,
                        200
                    )
                }
            } else {
                callback?.let { mMediaHandler?.removeCallbacks(it) }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance; set by the first available texture and cleared by release.
         */
        var SAVED_SURFACE: SurfaceTexture? = null
    }
}
