/*
 * Holds one video's title and addresses; only currentUrl and looping change after construction.
 */
package cn.jzvd

/**
 * What a player plays: the address as given ([url]), its [title], and the address the engine
 * opens ([currentUrl]), which is the local cache proxy's when caching is on and [url] otherwise.
 */
class JZDataSource(val url: String, val title: String, finalUrl: String) {
    var currentUrl: String? = finalUrl
    var looping = false
}
