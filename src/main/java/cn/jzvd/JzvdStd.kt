/*
 * Adds the cover image to the base player's state hooks. Each override lets the base set the state
 * and controls first, then shows the cover when the player is idle or finished and hides it once
 * the video plays.
 */
package cn.jzvd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.yz.base.R

/**
 * The standard player: adds a cover image shown until the video plays, a back button (hidden until a
 * screen shows it) and the select-video, fast-forward and rewind buttons, whose clicks the screens
 * handle.
 */
open class JzvdStd : Jzvd {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Non-null, so jz_thumb must be in the layout; the other four are nullable and may be absent.
     */
    val thumbImageView: ImageView = findViewById(R.id.jz_thumb)
    val backButton: View? = findViewById(R.id.jz_back)
    val mIvSelectVideo: View? = findViewById(R.id.jz_select_video)
    val mIvFastForward: View? = findViewById(R.id.jz_fast_forward)
    val mIvBackOff: View? = findViewById(R.id.jz_back_off)

    /**
     * Called from the base init before these fields are set, so it returns only a constant.
     */
    override fun getLayoutId(): Int = R.layout.jz_layout_std

    override fun onStateNormal() {
        super.onStateNormal()
        thumbImageView.visibility = View.VISIBLE
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        thumbImageView.visibility = View.GONE
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        thumbImageView.visibility = View.VISIBLE
    }
}
