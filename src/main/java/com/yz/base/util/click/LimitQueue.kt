/*
 * Keeps the newest items in insertion order: with limit 3, offering a, b, c, d leaves b, c, d.
 */
package com.yz.base.util.click

/**
 * A queue that keeps at most [limit] items; offering one more drops the oldest.
 */
class LimitQueue<E>(private val limit: Int) {

    val arrayList = ArrayList<E>()

    fun offer(e: E) {
        if (arrayList.size >= limit) {
            arrayList.removeAt(0)
        }
        arrayList.add(e)
    }
}
