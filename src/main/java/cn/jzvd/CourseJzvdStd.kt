/*
 * Extends the standard player by hooking the base state callbacks: each one runs the base
 * behaviour and then tells the listener. onStateError is the exception and tells the listener
 * first. A click on the speed button cycles through SPEEDS, and onStatePlaying applies the chosen
 * speed again. onProgress raises currentPositionWhenMax as the video plays, and
 * onStopTrackingTouch compares each drag against it before the base class may seek.
 */
package cn.jzvd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.yz.base.R
import com.yz.base.util.ToastUtil

/**
 * The course player. It adds a playback speed button, reports what the viewer does to an
 * [OnVideoListener], and in a single course (courseSource 0) lets the seek bar go no further than
 * the furthest point watched ([currentPositionWhenMax]).
 */
class CourseJzvdStd : JzvdStd {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /** Furthest position watched; grows while the video plays. */
    var currentPositionWhenMax = 0L

    /**
     * A value of 0 limits forward seeking in onStopTrackingTouch; any other value lets the bar
     * move freely.
     */
    private var courseSource = 0
    /**
     * Index into SPEEDS; 0 is normal speed.
     */
    private var speedIndex = 0
    private var onVideoListener: OnVideoListener? = null
    /**
     * Looked up after the base init has inflated the layout, so jz_speed must be in that layout or
     * construction fails.
     */
    private val speedButton: TextView = findViewById(R.id.jz_speed)

    init {
        speedButton.visibility = View.VISIBLE
        speedButton.setOnClickListener {
            // Wraps around: a click at index 3 (2.0) goes back to index 0 (1.0).
            speedIndex = (speedIndex + 1) % SPEEDS.size
            mediaInterface?.setSpeed(SPEEDS[speedIndex])
            speedButton.text = speedText()
            // The listener gets the speed times 100, e.g. 125 for 1.25.
            onVideoListener?.onSelectSpeed((SPEEDS[speedIndex] * 100).toInt())
        }
        speedButton.text = speedText()
    }

    private fun speedText() = "${SPEEDS[speedIndex]}X"

    fun setCourseSource(courseSource: Int) {
        this.courseSource = courseSource
    }

    fun setOnVideoListener(onVideoListener: OnVideoListener?) {
        this.onVideoListener = onVideoListener
    }

    override fun startVideo() {
        super.startVideo()
        onVideoListener?.startVideo()
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        // A new engine starts at normal speed, so the chosen speed is applied again.
        if (speedIndex != 0) {
            mediaInterface?.setSpeed(SPEEDS[speedIndex])
        }
        onVideoListener?.onStatePlaying()
    }

    override fun onStatePause() {
        super.onStatePause()
        onVideoListener?.onStatePause()
    }

    override fun onStateError() {
        // The listener hears first, while the failed position can still be read (it saves progress there and its
        // error report carries that position); in the error state the position reads 0.
        onVideoListener?.onStateError()
        super.onStateError()
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        onVideoListener?.onStateAutoComplete()
    }

    override fun onError(what: Int, extra: Int, msg: String) {
        super.onError(what, extra, msg)
        onVideoListener?.onError(msg)
    }

    override fun onProgress(position: Long, duration: Long) {
        super.onProgress(position, duration)
        if (position > currentPositionWhenMax) {
            currentPositionWhenMax = position
        }
    }

    override fun gotoFullscreen() {
        super.gotoFullscreen()
        // Both directions report the new screen value (SCREEN_FULLSCREEN or SCREEN_NORMAL) through
        // the same listener method.
        onVideoListener?.onScreenFullscreen(screen)
    }

    override fun gotoNormalScreen() {
        super.gotoNormalScreen()
        onVideoListener?.onScreenFullscreen(screen)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        super.onStartTrackingTouch(seekBar)
        onVideoListener?.onStartTrackingTouch()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Progress is a percent of the duration: 40 on a 600000 ms video gives 240000 ms.
        val time = seekBar.progress * duration / 100
        // In a single course a drop past the furthest watched point is refused, and the thumb
        // snaps back to the current position, e.g. 120000 of 600000 ms puts it at 20.
        if (courseSource == 0 && time > currentPositionWhenMax) {
            ToastUtil.showToast("未观看的区域不可快进")
            seekBar.progress = if (duration > 0) (currentPositionWhenPlaying * 100 / duration).toInt() else 0
            // The base handler is skipped on this path, so tracking is ended and the progress
            // timer restarted here by hand.
            isTracking = false
            if (state == STATE_PLAYING) {
                startProgressTimer()
            }
            return
        }
        // Allowed drops go through the base class, which does the seek; the listener then gets the
        // target time in milliseconds.
        super.onStopTrackingTouch(seekBar)
        onVideoListener?.onStopTrackingTouch(time)
    }

    interface OnVideoListener {
        fun startVideo()
        fun onStatePause()
        fun onStateError()
        fun onStateAutoComplete()
        fun onSelectSpeed(speed: Int)
        fun onStatePlaying()
        fun onStartTrackingTouch()
        fun onStopTrackingTouch(time: Long)
        fun onScreenFullscreen(type: Int)
        fun onError(error: String)
    }

    companion object {
        /**
         * SPEEDS[0] must stay 1.0, since onStatePlaying skips reapplying index 0.
         */
        private val SPEEDS = floatArrayOf(1.0f, 1.25f, 1.5f, 2.0f)
    }
}
