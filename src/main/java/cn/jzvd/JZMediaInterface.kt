/*
 * The contract between a Jzvd and its playback engine. The player calls prepare once a surface
 * exists or its timeout passes, then start, pause, seekTo and release. It reads the position and
 * duration in milliseconds to drive its progress bar and time labels.
 */
package cn.jzvd

import android.view.Surface
import android.view.TextureView

/**
 * The media engine a [Jzvd] plays through. It is also the listener of the player's TextureView, so
 * the engine learns when the surface to draw into exists.
 */
interface JZMediaInterface : TextureView.SurfaceTextureListener {
    fun start()
    fun prepare()
    fun pause()
    fun isPlaying(): Boolean
    fun seekTo(time: Long)
    fun release()
    fun getCurrentPosition(): Long
    fun getDuration(): Long
    fun setVolume(leftVolume: Float, rightVolume: Float)
    fun setSpeed(speed: Float)
    fun setSurface(surface: Surface?)
    fun setMaxVideoBitrate(bitrate: Int)
}
