/*
 * The contract that ISNav forwards each grid cell's image request to. Any of its arguments may be
 * null.
 */
package com.yuyh.library.imgsel.common

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * Draws the image at a path into a picker cell.
 */
interface ImageLoader {
    fun displayImage(context: Context?, path: String?, imageView: AppCompatImageView?)
}
