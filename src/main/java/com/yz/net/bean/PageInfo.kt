/*
 * Generic page wrapper; content stays null until set, so readers must check it first.
 */
package com.yz.net.bean

/**
 * One page of a list: the items, the number of items on all pages and the number of pages.
 */
class PageInfo<T> {
    var content: MutableList<T>? = null
    var totalCount: Int = 0
    var totalPages: Int = 0
}
