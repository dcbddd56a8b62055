/*
 * Binds the home video banner, one bannerImage page per BbsVideosBean, each showing its cover.
 */
package com.example.totomohiro.hnstudy.adapter.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.youth.banner.adapter.BannerAdapter
import com.yz.net.bean.main.home.BbsVideosBean

/**
 * Video banner of the home tab: shows each video's cover, kept on the media host like the video.
 */
class BannerHomeNewsAdapter(private val activity: FragmentActivity, data: MutableList<BbsVideosBean>) :
    BannerAdapter<BbsVideosBean, BannerHomeNewsAdapter.ViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(bannerImage(parent))

    override fun onBindView(holder: ViewHolder, data: BbsVideosBean?, position: Int, size: Int) {
        val img = data?.imgUrl
        // A null or empty imgUrl passes null to the loader instead of a bare host address;
        // otherwise the relative name is appended to a fixed host, so "a/b.jpg" loads from that
        // host's a/b.jpg.
        ShowImageUtils.showUrlImage(holder.imageView, activity, if (img.isNullOrEmpty()) null else "https://cdn.vendor.example/$img")
    }

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
