package com.yz.net.bean.search

/**
 * A hot search word; the screen reads component3 (word).
 */
data class SearchWord(
    var id: Int = 0,
    var sort: Int = 0,
    var word: String = ""
)
