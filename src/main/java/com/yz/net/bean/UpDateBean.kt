package com.yz.net.bean

/**
 * 版本检测结果
 */
data class UpDateBean(
    /**
     * 为空或"0"时不做更新检测
     */
    var isBlack: String = "",

    /**
     * 最新版本号，如"2.3.1"
     */
    var version: String = "",

    /**
     * 安装包下载地址
     */
    var url: String? = null,

    var updateTitle: String? = null,

    var updateDescription: String? = null,

    var cancelBtn: String = "",

    var confirmBtn: String? = null,

    /**
     * "2" 为强制更新
     */
    var isForceUpdate: String? = null
)
