/*
 * Measures and empties the internal and external cache folders; both calls go through cacheDirs,
 * so an absent external cache is skipped by each.
 */
package com.yz.base.util

import com.yz.base.ContextHolder
import java.io.File
import java.util.Locale

/**
 * The app's cache folders (internal and external).
 */
object CacheUtil {

    private fun cacheDirs(): List<File> {
        val context = ContextHolder.applicationContext
        // listOfNotNull drops externalCacheDir, which is null while external storage is
        // unavailable.
        return listOfNotNull(context.cacheDir, context.externalCacheDir)
    }

    /**
     * Size of all cached files, e.g. "0K", "512.00KB", "1.25MB".
     */
    @JvmStatic
    fun getTotalCacheSize(): String {
        val size = cacheDirs().sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }
        // Bytes to KB: 1,310,720 bytes give 1280 KB and so "1.25MB"; anything under 1024 bytes
        // gives "0K".
        val kb = size / 1024.0
        return when {
            kb < 1 -> "0K"
            kb < 1024 -> String.format(Locale.getDefault(), "%.2fKB", kb)
            kb < 1024 * 1024 -> String.format(Locale.getDefault(), "%.2fMB", kb / 1024)
            else -> String.format(Locale.getDefault(), "%.2fGB", kb / 1024 / 1024)
        }
    }

    /**
     * Deletes everything inside the cache folders.
     */
    @JvmStatic
    fun clearAllCache() {
        // Only the contents are deleted; the cache folders themselves stay. A null listFiles skips
        // that folder.
        cacheDirs().forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
