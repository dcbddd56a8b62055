/*
 * Computes cut-down percentages through BigDecimal, so RoundingMode.DOWN truncates instead of
 * rounding.
 */
package com.yz.base.util

import com.yz.base.Constant
import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {

    /**
     * cur of total in percent, cut (not rounded) to two decimals: 1 of 3 gives 33.33; a total of 0
     * gives 0.
     */
    @JvmStatic
    fun percentageDownDouble(cur: Int, total: Int): Double = try {
        // A zero total gives infinity or NaN, which the BigDecimal constructor rejects with
        // NumberFormatException; only the one whose message equals Constant.INFINITE_OR_NAN
        // becomes 0.
        BigDecimal(cur * 100.0 / total).setScale(2, RoundingMode.DOWN).toDouble()
    } catch (e: NumberFormatException) {
        if (e.message != Constant.INFINITE_OR_NAN) throw e
        0.0
    }

    /**
     * cur of total in whole percent, cut: 2 of 3 gives 66.
     */
    @JvmStatic
    fun percentageDown(cur: Int, total: Int): Int = percentageDownDouble(cur, total).toInt()
}
