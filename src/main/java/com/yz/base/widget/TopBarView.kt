/*
 * Title bar widget that, on construction, inflates its layout into itself, shrinks the status-bar
 * spacer to one pixel high and looks up the left icon, title, right icon and right text views.
 * Callers then configure it through setters that each return the same view, so calls can be
 * chained, as in setTitle(...).setTopBarLeftClick(...). The right icon and the right text become
 * visible only through their setters.
 */
package com.yz.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.yz.base.R

class TopBarView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  // View
  private lateinit var mIvTopBarLeft: ImageView
  private lateinit var mTvTopBarTitle: MaterialTextView
  /**
   * Callers can read it, for example to change the icon later, but it is assigned only here in
   * init.
   */
  lateinit var ivTopBarRight: ImageView
    private set
  private lateinit var mTvTopBarRight: MaterialTextView

  init {
    val view = LayoutInflater.from(context).inflate(R.layout.layout_top_bar, this, true)
    // Replaces the status-bar view's layout params with full width and a fixed height of 1 pixel
    // (params of its LinearLayout parent, which measures its children with them).
    view.findViewById<View>(R.id.view_status_bar).layoutParams =
      LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        1,
      )
    // The !! makes construction throw a NullPointerException if the inflated layout lacks any of
    // these ids.
    mIvTopBarLeft = view.findViewById(R.id.iv_top_bar_left)!!
    mTvTopBarTitle = view.findViewById(R.id.tv_top_bar_title)!!
    ivTopBarRight = view.findViewById(R.id.iv_top_bar_right)!!
    mTvTopBarRight = view.findViewById(R.id.tv_top_bar_right)!!
  }

  fun setTopBarLeftClick(topBarLeftClick: View.OnClickListener?): TopBarView {
    this.apply {
      mIvTopBarLeft.setOnClickListener(topBarLeftClick)
    }
    return this
  }


  fun setTitle(title: CharSequence?): TopBarView {
    this.apply {
      mTvTopBarTitle.text = title
    }
    return this
  }

  /**
   * rightResources is a drawable resource id passed to setImageResource; each call shows the icon,
   * and a null listener removes any earlier click handler.
   */
  fun setTopBarIvRightClick(
    rightResources: Int,
    topBarRightClick: View.OnClickListener?
  ): TopBarView {
    this.apply {
      ivTopBarRight.setImageResource(rightResources)
      ivTopBarRight.visibility = VISIBLE
      ivTopBarRight.setOnClickListener(topBarRightClick)
    }
    return this
  }

  fun setTopBarTvRightClick(
    rightText: CharSequence?,
    topBarRightClick: View.OnClickListener?
  ): TopBarView {
    this.apply {
      mTvTopBarRight.text = rightText
      mTvTopBarRight.visibility = VISIBLE
      mTvTopBarRight.setOnClickListener(topBarRightClick)
    }
    return this
  }

}
