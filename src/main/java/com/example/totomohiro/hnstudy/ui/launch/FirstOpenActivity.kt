/*
 * Shows three full-screen onboarding images in a ViewPager and reveals a button on the last one
 * that leaves through Utils.goHome. initView builds the image views, passes them to
 * OpenPagerAdapter and registers one listener. The listener sets the button's visibility from the
 * selected page index, and onDestroy removes the same listener.
 */
package com.example.totomohiro.hnstudy.ui.launch

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewpager.widget.ViewPager
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.OpenPagerAdapter
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.imageview.ShapeableImageView
import com.yz.base.BaseActivity

class FirstOpenActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_first_open) : BaseActivity() {
    private var openBtn: AppCompatImageButton? = null
    private var pagerFirst: ViewPager? = null
    /**
     * Kept as a field so that onDestroy can remove the exact instance that initView registered.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Index 2 is fixed to the third of the three images added in initView, so changing the
        // image count means changing this constant.
        override fun onPageSelected(position: Int) {
            // The open button only shows on the last page
            openBtn?.visibility = if (position == 2) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun getLayoutRes() = layoutRes

    override fun initView(bundle: Bundle?) {
        openBtn = findViewById(R.id.openBtn)
        openBtn?.setOnClickListener{
            Utils.goHome(this)
        }

        // The order of the addImg calls sets the page order, and therefore which image is last and
        // shows the button.
        val list = ArrayList<ShapeableImageView>()
        addImg(R.mipmap.open1, list)
        addImg(R.mipmap.open2, list)
        addImg(R.mipmap.open3, list)

        pagerFirst = findViewById(R.id.pagerFirst)
        pagerFirst?.adapter = OpenPagerAdapter(list)
        pagerFirst?.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * Builds one centre-cropped page from a drawable and keeps its resource id as the view tag.
     */
    private fun addImg(@DrawableRes imageRes: Int, list: MutableList<ShapeableImageView>) {
        val img = ShapeableImageView(activity)
        img.setImageResource(imageRes)
        img.scaleType = ImageView.ScaleType.CENTER_CROP
        img.tag = imageRes
        list.add(img)
    }

    override fun initData() {}

    /**
     * The listener is detached before super.onDestroy so the pager no longer calls back into this
     * activity.
     */
    override fun onDestroy() {
        pagerFirst?.removeOnPageChangeListener(pageChangeListener)
        super.onDestroy()
    }

    override fun setTitle(): Nothing? = null
}
