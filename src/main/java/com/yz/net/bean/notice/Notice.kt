package com.yz.net.bean.notice

/**
 * 公告
 */
data class Notice(
    var noticeId: Long = 0,

    /**
     * 公告类型
     */
    var noticeType: Int = 0,

    /**
     * 学校编号
     */
    var channelCode: String? = null,

    /**
     * 公告标题
     */
    var title: String? = null,

    /**
     * 公告内容
     */
    var content: String? = null,

    var files: String? = null,

    var createTime: Long = 0,

    /**
     * 创建者
     */
    var creator: Long = 0,

    var creatorName: String? = null,

    /**
     * 删除时间，删除时才会存在
     */
    var imt: Long = 0,

    /**
     * 修改人
     */
    var modifier: Long = 0,

    var delFlag: Int = 0,

    /**
     * 点击量
     */
    var clicks: Int = 0,

    var isRead: String? = null,

    var extra: String? = null


)
