/*
 * Shows one image, loaded from the "url" argument, in a zoomable PhotoView. A tap on the photo
 * closes the host activity.
 */
package com.example.totomohiro.hnstudy.ui.image

import android.os.Bundle
import android.view.View
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.github.chrisbanes.photoview.PhotoView
import com.yz.base.BaseFragment
import com.yz.base.util.KLog

class PhotoFragment(private val layoutRes: Int = R.layout.fragment_photo) : BaseFragment() {

    private var mPhotoView: PhotoView? = null

    private var url: String? = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun initView(mRootView: View) {
        mPhotoView = mRootView.findViewById(R.id.photoview)
    }

    override fun setBundle(bundle: Bundle?) {
    }

    override fun initData() {
        // The URL is read in initData, not setBundle, and a missing argument leaves it null.
        url = arguments?.getString("url")
        KLog.eLog("url=$url")
        ShowImageUtils.showUrlImage(mPhotoView, activity, url)
        // The tap closes the whole host activity, not only this fragment.
        mPhotoView?.setOnPhotoTapListener { view, x, y ->
            activity?.finish()
        }
    }

}
