/*
 * Mutable holder of a title and content pair, both null until set.
 */
package com.yz.net.bean.apply

/**
 * One item the application check reports as still missing or wrong.
 */
class CheckInfoBean {
    var title: String? = null
    var content: String? = null
}
