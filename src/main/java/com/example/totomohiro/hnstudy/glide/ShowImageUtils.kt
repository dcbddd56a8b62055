/*
 * Puts an image into an ImageView with Glide, or a fallback drawable when the string is null,
 * empty or blank. showImage treats the string as a server file path and loads it through a fixed
 * download endpoint, with an optional caller-chosen fallback. showUrlImage loads the string as
 * given. Both do nothing if the view or context is null or the activity is destroyed. The
 * top-level extension simply forwards to showImage.
 */
package com.example.totomohiro.hnstudy.glide

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.yuyh.library.imgsel.R
import com.yz.base.util.BaseUtil

/**
 * 显示图片
 */
object ShowImageUtils {
    @JvmStatic
    @JvmOverloads
    fun showImage(
        imageView: ImageView?,
        context: Context?,
        url: String?,
        defaultImage: Int = 0
    ) = with(imageView) {
        if (context != null && BaseUtil.activityIsNotDestroy(context as AppCompatActivity) && this != null) {
            if (url.isNullOrEmpty() || url.isBlank() || url.length <= 0) {
                // A defaultImage of 0 means no fallback was given, so the library's default
                // drawable is used instead.
                if (defaultImage != 0) this.setImageResource(defaultImage) else this.setImageResource(
                    R.drawable.ic_default_image
                )
            } else {
                Glide.with(context).load("https://service.example/file/download?fileUrl=$url")
                    .into(this)
            }
        }
    }

    @JvmStatic
    fun showUrlImage(
        imageView: ImageView?,
        context: Context?,
        path: String?
    ) = with(imageView) {
        if (context != null && BaseUtil.activityIsNotDestroy(context as AppCompatActivity) && this != null) {
            if (path.isNullOrEmpty() || path.isBlank() || path.length <= 0) {
                this.setImageResource(R.drawable.ic_default_image)
            } else {
                Glide.with(context).load(path).into(this)
            }
        }
    }

}

/**
 * Extension form of ShowImageUtils.showImage, imported by name.
 */
fun ImageView?.showImage(context: Context?, url: String?, defaultImage: Int = 0) =
    ShowImageUtils.showImage(this, context, url, defaultImage)
