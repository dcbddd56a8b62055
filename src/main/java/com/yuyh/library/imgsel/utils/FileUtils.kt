/*
 * Gives the folder where ISListActivity copies a taken photo when MediaStore has no readable file
 * for it.
 */
package com.yuyh.library.imgsel.utils

import android.os.Environment

object FileUtils {

    /**
     * The shared pictures folder (created if missing), where saved images show in the gallery.
     */
    @JvmStatic
    fun createRootPath(): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        return dir.absolutePath
    }
}
