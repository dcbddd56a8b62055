package com.yz.net.bean.study

/**
 * certNum: certificates earned; totalLearnTime: learning time in ms.
 */
data class AchievementInfoBean(
    var certNum: Int = 0,
    var totalLearnTime: Long = 0
)
