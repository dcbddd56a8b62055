package com.yz.net.bean.activity

import java.math.BigDecimal

/**
 * 社团活动：费用明细
 */
data class ActivityCost(

    var id: Long = 0,

    /**
     * 社团活动编号
     */
    var activityId: Int = 0,

    var feeAmount: BigDecimal = BigDecimal.ZERO,

    var feeAmountExplain: String = "",

    var sort: Int = 0,

    /**
     * 是否被选中
     */
    var checked: Int = 0
)
