package com.yz.net.bean

/**
 * 字典项
 */
data class Dict(

    /**
     * 字典值
     */
    var value: String? = null
)
