/*
 * A fun interface, so a Kotlin lambda can be passed wherever a listener is expected.
 */
package com.yz.videocache

import java.io.File

/**
 * Told how much of a video the cache holds: [percentsAvailable] of [url] is in [cacheFile].
 */
fun interface CacheListener {
    fun onCacheAvailable(cacheFile: File, url: String, percentsAvailable: Int)
}
