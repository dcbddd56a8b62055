/*
 * Throttles repeated clicks on one key by remembering when the last click was let through.
 */
package com.yz.base.util.click

import com.yz.base.Constant

/**
 * The last click time of one key: a click within Constant.CLICK_DELAY_TIME of the last accepted
 * one is too soon.
 */
class OneClick(val methodName: String) {

    /**
     * Starts at 0, so the first click always passes.
     */
    private var lastTime = 0L

    /**
     * @return true when the click comes too soon and should be dropped
     */
    fun oneClickCheck(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastTime < Constant.CLICK_DELAY_TIME) {
            return true
        }
        lastTime = now
        return false
    }
}
