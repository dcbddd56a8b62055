/*
 * Supplies image pages to the home banner and defines bannerImage, the page view that this and the
 * other home banner adapters create in onCreateHolder.
 */
package com.example.totomohiro.hnstudy.adapter.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.google.android.material.imageview.ShapeableImageView
import com.youth.banner.adapter.BannerAdapter

/**
 * Top banner of the home tab; each item is the full address of an image.
 */
class BannerHomeAdapter(private val activity: FragmentActivity, data: MutableList<String>) :
    BannerAdapter<String, BannerHomeAdapter.ViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(bannerImage(parent))

    override fun onBindView(holder: ViewHolder, data: String?, position: Int, size: Int) {
        // The item address and the activity go straight to showUrlImage; a null item is not
        // filtered here.
        ShowImageUtils.showUrlImage(holder.imageView, activity, data)
    }

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}

/** A full-size image view for one banner page. */
internal fun bannerImage(parent: ViewGroup): ShapeableImageView = ShapeableImageView(parent.context).apply {
    // The view is built in code with no layout file, so match-parent sizing is set here to make
    // each page fill the banner.
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // CENTER_CROP fills the page while keeping the image's aspect ratio, trimming what overflows.
    scaleType = ImageView.ScaleType.CENTER_CROP
}
