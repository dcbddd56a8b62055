/*
 * Drives one player view through its states. setUp binds a data source and returns the view to
 * normal. startVideo builds a fresh engine and TextureView and waits for a surface; the engine's
 * callbacks then move the state to playing, paused, completed or error, each updating the buttons,
 * spinner and progress timer. While playing, a main-thread handler polls the position to fill the
 * seek bar and labels; a drag stops the polling and seeks on release. The companion tracks the
 * started and the fullscreen player, so a new start, a back press or a teardown can reach them.
 */
package cn.jzvd

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.yz.base.R
import com.yz.base.util.KLog

/**
 * A video player view. It shows a TextureView, a play/pause button, a seek bar with the played and
 * total time, a loading spinner and a fullscreen button, and plays through a [JZMediaExo] engine,
 * which reports back through the on... methods below. Only one player plays at a time
 * ([CURRENT_JZVD]).
 */
abstract class Jzvd : FrameLayout, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    lateinit var jzDataSource: JZDataSource

    /** The address as the screen gave it; the engine falls back to it when the data source has none. */
    var originalUrl: String? = null
    var mediaInterface: JZMediaInterface? = null
    var textureView: TextureView? = null
    /**
     * One of the STATE_ constants; it stays STATE_IDLE until setUp moves it to STATE_NORMAL.
     */
    var state = STATE_IDLE
    var screen = SCREEN_NORMAL

    /** Where playback starts once the video plays; the engine also records every seek here. */
    var seekToInAdvance = 0L

    /** The start position still to apply when the freshly prepared video first plays. */
    private var pendingSeek = 0L
    /**
     * True while the user drags the bar; onProgress then leaves the thumb and the current time
     * alone, so the drag is not overwritten.
     */
    protected var isTracking = false

    /**
     * Found in the layout from getLayoutId during init, so each id must exist in that layout.
     */
    protected val surfaceContainer: FrameLayout
    protected val startButton: TextView
    protected val progressBar: SeekBar
    protected val currentTimeTextView: TextView
    protected val totalTimeTextView: TextView
    protected val fullscreenButton: TextView
    protected val titleTextView: TextView
    protected val loadingProgressBar: ProgressBar

    /**
     * Where the view sat before fullscreen, so gotoNormalScreen can put it back at the same index
     * with the same params.
     */
    private var normalParent: ViewGroup? = null
    private var normalIndex = 0
    private var normalLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * The last reported video size, kept so that a later container resize can fit the picture
     * again.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    /**
     * Uses the main looper, so progress polling and the surface timeout both run on the UI thread
     * and can touch views directly.
     */
    private val progressHandler = Handler(Looper.getMainLooper())
    private val progressTask = object : Runnable {
        override fun run() {
            // The task reposts itself only while playing; any other state ends the loop, and
            // cancelProgressTimer removes a pending run.
            if (state == STATE_PLAYING) {
                onProgress(currentPositionWhenPlaying, duration)
                progressHandler.postDelayed(this, 500)
            }
        }
    }

    init {
        // This runs before subclass fields are set, so getLayoutId must not read them.
        View.inflate(context, getLayoutId(), this)
        surfaceContainer = findViewById(R.id.jz_surface_container)
        startButton = findViewById(R.id.jz_start)
        progressBar = findViewById(R.id.jz_progress)
        currentTimeTextView = findViewById(R.id.jz_current)
        totalTimeTextView = findViewById(R.id.jz_total)
        fullscreenButton = findViewById(R.id.jz_fullscreen)
        titleTextView = findViewById(R.id.jz_title)
        loadingProgressBar = findViewById(R.id.jz_loading)
        startButton.setOnClickListener(this)
        fullscreenButton.setOnClickListener(this)
        progressBar.setOnSeekBarChangeListener(this)
    }

    abstract fun getLayoutId(): Int

    /** Position played so far; 0 unless a video is playing or paused. */
    val currentPositionWhenPlaying: Long
        get() = if (state == STATE_PLAYING || state == STATE_PAUSE) {
            // With no engine the position reads as 0.
            mediaInterface?.getCurrentPosition() ?: 0
        } else {
            0
        }

    /** Length of the video; 0 while unknown. */
    val duration: Long
        get() = (mediaInterface?.getDuration() ?: 0).coerceAtLeast(0)

    open fun setUp(url: String, title: String?, screen: Int) {
        // The one address serves as both url and currentUrl, and a null title becomes empty.
        setUp(JZDataSource(url, title ?: "", url), screen)
    }

    open fun setUp(jzDataSource: JZDataSource, screen: Int) {
        // A current player that has already started is torn down before taking the new source, so
        // its old engine stops; IDLE and NORMAL have nothing to release.
        if (CURRENT_JZVD === this && state != STATE_NORMAL && state != STATE_IDLE) {
            reset()
        }
        this.jzDataSource = jzDataSource
        titleTextView.text = jzDataSource.title
        // The screen mode changes only when the requested mode differs from the present one, so
        // repeating setUp with the same mode leaves the view where it is.
        if (screen == SCREEN_FULLSCREEN && this.screen != SCREEN_FULLSCREEN) {
            gotoFullscreen()
        } else if (screen != SCREEN_FULLSCREEN && this.screen == SCREEN_FULLSCREEN) {
            gotoNormalScreen()
        }
        onStateNormal()
    }

    /**
     * Stops whatever other player is playing, then prepares this one on a new engine and a new
     * TextureView; playback starts when the engine is ready.
     */
    open fun startVideo() {
        // Without setUp there is nothing to play, so the call is ignored.
        if (!::jzDataSource.isInitialized) {
            return
        }
        CURRENT_JZVD?.let { if (it !== this) it.reset() }
        CURRENT_JZVD = this
        // Every start makes a new engine, so retry and replay also get a fresh one.
        mediaInterface?.release()
        mediaInterface = JZMediaExo(this)
        // The start position is taken now and applied once the video first plays (see
        // onStatePlaying).
        pendingSeek = seekToInAdvance
        // Clearing the saved surface makes the timeout wait for the new TextureView's surface
        // rather than count one left from an earlier start.
        JZMediaExo.SAVED_SURFACE = null
        textureView?.let { surfaceContainer.removeView(it) }
        textureView = TextureView(context).also {
            // The engine becomes the surface listener, so it receives the new surface when the
            // view becomes available.
            it.surfaceTextureListener = mediaInterface
            surfaceContainer.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }
        onStatePreparing()
        // Removing before posting keeps a single timeout pending when startVideo is called again
        // within the second.
        progressHandler.removeCallbacks(prepareWithoutSurface)
        progressHandler.postDelayed(prepareWithoutSurface, 1000)
    }

    /**
     * The engine prepares itself when the TextureView's surface becomes available, which happens
     * when the player is first drawn in a hardware-accelerated window. If no surface has come a
     * second after the start, the engine is prepared without one (sound plays, no picture).
     */
    private val prepareWithoutSurface = Runnable {
        // All three checks must hold: the player is still preparing, the view has no surface, and
        // the engine has none saved. Otherwise a surface exists and preparing is left to the
        // engine.
        if (state == STATE_PREPARING && textureView?.isAvailable != true && JZMediaExo.SAVED_SURFACE == null) {
            mediaInterface?.prepare()
        }
    }

    /**
     * Stops and releases the playback and returns to the not-started state with the same source.
     */
    open fun reset() {
        // Polling and the pending timeout are stopped before the engine is released, so neither
        // runs afterwards.
        cancelProgressTimer()
        progressHandler.removeCallbacks(prepareWithoutSurface)
        mediaInterface?.release()
        textureView?.let { surfaceContainer.removeView(it) }
        textureView = null
        // The global is cleared only while it still points here, so resetting an older player does
        // not forget a newer one.
        if (CURRENT_JZVD === this) {
            CURRENT_JZVD = null
        }
        onStateNormal()
    }

    open fun onStateNormal() {
        state = STATE_NORMAL
        cancelProgressTimer()
        loadingProgressBar.visibility = View.GONE
        startButton.visibility = View.VISIBLE
        startButton.setText(R.string.jz_play)
        progressBar.progress = 0
        progressBar.secondaryProgress = 0
        currentTimeTextView.text = JZUtils.stringForTime(0)
        totalTimeTextView.text = JZUtils.stringForTime(0)
    }

    open fun onStatePreparing() {
        state = STATE_PREPARING
        loadingProgressBar.visibility = View.VISIBLE
        startButton.visibility = View.GONE
    }

    open fun onStatePlaying() {
        state = STATE_PLAYING
        loadingProgressBar.visibility = View.GONE
        startButton.visibility = View.VISIBLE
        startButton.setText(R.string.jz_pause)
        // A positive start position is applied once, on the first play after prepare, and then
        // cleared. Later resumes from pause therefore do not jump back to it.
        if (pendingSeek > 0) {
            mediaInterface?.seekTo(pendingSeek)
            pendingSeek = 0
        }
        startProgressTimer()
    }

    open fun onStatePause() {
        state = STATE_PAUSE
        cancelProgressTimer()
        startButton.visibility = View.VISIBLE
        startButton.setText(R.string.jz_play)
    }

    open fun onStateError() {
        state = STATE_ERROR
        cancelProgressTimer()
        loadingProgressBar.visibility = View.GONE
        startButton.visibility = View.VISIBLE
        startButton.setText(R.string.jz_retry)
    }

    open fun onStateAutoComplete() {
        state = STATE_AUTO_COMPLETE
        cancelProgressTimer()
        // Clearing the start position makes a replay begin from the start.
        seekToInAdvance = 0
        progressBar.progress = 100
        // The current label copies the total, so it shows the full length at the end.
        currentTimeTextView.text = totalTimeTextView.text
        startButton.visibility = View.VISIBLE
        startButton.setText(R.string.jz_replay)
    }

    /** The engine reached the end of the video. */
    open fun onAutoCompletion() {
        onStateAutoComplete()
    }

    /** The engine failed; the playback is released and the button offers a retry. */
    open fun onError(what: Int, extra: Int, msg: String) {
        KLog.eLog("onError $what $extra $msg")
        onStateError()
        // The failed engine is released; a retry goes through startVideo, which builds a new one.
        mediaInterface?.release()
    }

    open fun onSeekComplete() {
        // Refreshes the bar and labels at once, rather than after the next poll up to 500 ms
        // later.
        onProgress(currentPositionWhenPlaying, duration)
    }

    fun setBufferProgress(bufferProgress: Int) {
        // On the bar's 0 to 100 scale, the same percent scale as progress.
        progressBar.secondaryProgress = bufferProgress
    }

    /** Fits the picture into the player, keeping the video's aspect ratio. */
    fun onVideoSizeChanged(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        fitTextureView()
    }

    private fun fitTextureView() {
        // With no TextureView, or with any size still unknown, the layout is left as it is;
        // onSizeChanged tries again once the container is measured.
        val view = textureView ?: return
        val w = surfaceContainer.width
        val h = surfaceContainer.height
        if (videoWidth <= 0 || videoHeight <= 0 || w <= 0 || h <= 0) {
            return
        }
        val params = view.layoutParams as FrameLayout.LayoutParams
        // Compares the aspect ratios by cross-multiplying in Long. Example: a 1000x500 container
        // and a 640x480 video give 480000 > 320000, so the height is 500 and the width 500*640/480
        // = 666.
        if (w.toLong() * videoHeight > h.toLong() * videoWidth) {
            params.height = h
            params.width = (h.toLong() * videoWidth / videoHeight).toInt()
        } else {
            params.width = w
            params.height = (w.toLong() * videoHeight / videoWidth).toInt()
        }
        view.layoutParams = params
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so it runs after this layout pass, when surfaceContainer has its new size.
        post { fitTextureView() }
    }

    /** Called about twice a second while playing. */
    open fun onProgress(position: Long, duration: Long) {
        if (!isTracking) {
            // A percent of the duration: 90000 of 600000 ms gives 15; a zero duration shows 0
            // instead of dividing by zero.
            progressBar.progress = if (duration > 0) (position * 100 / duration).toInt() else 0
            currentTimeTextView.text = JZUtils.stringForTime(position)
        }
        // The total is updated even during a drag, since the duration may only become known after
        // the start.
        totalTimeTextView.text = JZUtils.stringForTime(duration)
    }

    protected fun startProgressTimer() {
        // Cancelling first keeps a single polling loop even when this is called twice; the post
        // runs the first update without delay.
        cancelProgressTimer()
        progressHandler.post(progressTask)
    }

    protected fun cancelProgressTimer() {
        progressHandler.removeCallbacks(progressTask)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.jz_start) {
            // In PREPARING or IDLE a click on the start button does nothing.
            when (state) {
                STATE_PLAYING -> {
                    mediaInterface?.pause()
                    onStatePause()
                }
                STATE_PAUSE -> {
                    mediaInterface?.start()
                    onStatePlaying()
                }
                STATE_NORMAL, STATE_ERROR, STATE_AUTO_COMPLETE -> startVideo()
            }
        } else if (v.id == R.id.jz_fullscreen) {
            if (screen == SCREEN_FULLSCREEN) gotoNormalScreen() else gotoFullscreen()
        }
    }

    /**
     * Moves the player out of its layout onto the whole window, in landscape. The TextureView keeps
     * its surface (the engine does not let it be released), so playback goes on.
     */
    open fun gotoFullscreen() {
        // Without an activity or a parent group there is nowhere to move the view, so nothing
        // changes.
        val activity = JZUtils.scanForActivity(context) ?: return
        val parent = parent as? ViewGroup ?: return
        normalParent = parent
        // The index and layout params are saved before removal, since removal loses the view's
        // place.
        normalIndex = parent.indexOfChild(this)
        normalLayoutParams = layoutParams
        parent.removeView(this)
        (activity.window.decorView as ViewGroup).addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        screen = SCREEN_FULLSCREEN
        fullscreenButton.setText(R.string.jz_exit_fullscreen)
        FULLSCREEN_JZVD = this
    }

    /** Puts the player back where it was in its layout, in portrait. */
    open fun gotoNormalScreen() {
        (parent as? ViewGroup)?.removeView(this)
        // Restores the index and params saved by gotoFullscreen, then drops the saved parent.
        normalParent?.addView(this, normalIndex, normalLayoutParams)
        normalParent = null
        JZUtils.scanForActivity(context)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        screen = SCREEN_NORMAL
        fullscreenButton.setText(R.string.jz_fullscreen)
        if (FULLSCREEN_JZVD === this) {
            FULLSCREEN_JZVD = null
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // During a drag only the time label follows the thumb: 25 on a 600000 ms video shows
            // 02:30.
            currentTimeTextView.text = JZUtils.stringForTime(progress * duration / 100)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        isTracking = true
        // Polling stops for the drag; onStopTrackingTouch restarts it if the video is still
        // playing.
        cancelProgressTimer()
    }

    /** Seeks to where the bar was let go, if a video is playing or paused. */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        isTracking = false
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            // Converts the percent to milliseconds: 50 of 600000 gives 300000. In other states the
            // drag only moves the bar.
            mediaInterface?.seekTo(seekBar.progress * duration / 100)
        }
        if (state == STATE_PLAYING) {
            startProgressTimer()
        }
    }

    companion object {
        const val SCREEN_NORMAL = 0
        const val SCREEN_FULLSCREEN = 1

        /**
         * STATE_IDLE holds before any setUp; setUp and reset move the state to STATE_NORMAL.
         */
        const val STATE_IDLE = -1
        const val STATE_NORMAL = 0
        const val STATE_PREPARING = 1
        const val STATE_PLAYING = 3
        const val STATE_PAUSE = 4
        const val STATE_AUTO_COMPLETE = 5
        const val STATE_ERROR = 6

        /** The player that was started last and not yet reset. */
        @JvmStatic
        var CURRENT_JZVD: Jzvd? = null

        /**
         * The player now in fullscreen, set and cleared by gotoFullscreen and gotoNormalScreen, so
         * that backPress and releaseAllVideos can restore it.
         */
        private var FULLSCREEN_JZVD: Jzvd? = null

        /** Pauses the current player if it is playing. */
        @JvmStatic
        fun goOnPlayOnPause() {
            CURRENT_JZVD?.let {
                if (it.state == STATE_PLAYING) {
                    // Engine and controls are paused together; preparing or already paused players
                    // are left as they are.
                    it.mediaInterface?.pause()
                    it.onStatePause()
                }
            }
        }

        /** Leaves fullscreen and stops the current player. */
        @JvmStatic
        fun releaseAllVideos() {
            // Fullscreen is left before the reset, so the view is back in its layout first.
            FULLSCREEN_JZVD?.gotoNormalScreen()
            CURRENT_JZVD?.reset()
            // reset clears the global only for the current player; this line clears it in every
            // case.
            CURRENT_JZVD = null
        }

        /** Leaves fullscreen if a player is in it; true if that happened. */
        @JvmStatic
        fun backPress(): Boolean {
            val fullscreen = FULLSCREEN_JZVD ?: return false
            fullscreen.gotoNormalScreen()
            return true
        }
    }
}
