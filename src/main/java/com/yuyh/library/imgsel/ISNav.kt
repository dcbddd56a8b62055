/*
 * Single, eagerly made holder of the ImageLoader that ISListActivity calls for every grid cell.
 * Calling init again replaces any earlier loader.
 */
package com.yuyh.library.imgsel

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.yuyh.library.imgsel.common.ImageLoader

/**
 * Holds the image loader the picker draws its thumbnails with; the app sets it before opening the
 * picker.
 */
class ISNav private constructor() {
    private var imageLoader: ImageLoader? = null

    fun init(loader: ImageLoader) {
        imageLoader = loader
    }

    fun displayImage(context: Context?, path: String?, imageView: AppCompatImageView?) {
        // Before init nothing is drawn and the cells stay empty, without any error.
        imageLoader?.displayImage(context, path, imageView)
    }

    companion object {
        private val instance = ISNav()

        @JvmStatic
        fun getInstance(): ISNav = instance
    }
}
