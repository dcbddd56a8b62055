/*
 * Supplies the guide pages to a ViewPager. When the pager asks for a position, the adapter adds
 * that ready-made image view to the container and returns the view itself as the page key. When
 * the pager drops the page, the adapter removes that view again.
 */
package com.example.totomohiro.hnstudy.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.imageview.ShapeableImageView

/**
 * Guide pages of the first start: one image view per page.
 */
class OpenPagerAdapter(private val views: ArrayList<ShapeableImageView>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    /**
     * The page keys are the views themselves, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
