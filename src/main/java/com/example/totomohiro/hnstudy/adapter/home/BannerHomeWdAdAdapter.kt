/*
 * Binds the ad and shop banner pages, creating each page with bannerImage and handing the item
 * with the activity to showUrlImage.
 */
package com.example.totomohiro.hnstudy.adapter.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.youth.banner.adapter.BannerAdapter

/**
 * Ad and shop banners of the home tab; each item is the full address of an image.
 */
class BannerHomeWdAdAdapter(private val activity: FragmentActivity, data: MutableList<String>) :
    BannerAdapter<String, BannerHomeWdAdAdapter.ViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(bannerImage(parent))

    override fun onBindView(holder: ViewHolder, data: String?, position: Int, size: Int) {
        // Unlike the video banner, no host is prepended here, and a null item reaches showUrlImage
        // unchanged.
        ShowImageUtils.showUrlImage(holder.imageView, activity, data)
    }

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
