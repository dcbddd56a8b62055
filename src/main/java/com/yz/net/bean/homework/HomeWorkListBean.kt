package com.yz.net.bean.homework

/**
 * 课程作业列表项
 */
data class HomeWorkListBean(

    var homeworkId: Int = 0,

    var homeworkName: String? = null,

    /**
     * 问题列表，JSON 数组文本
     */
    var homeworkDetail: String? = null,

    /**
     * 1 = 已提交
     */
    var answerState: Int = 0,

    /**
     * 答案id，未提交时为 0
     */
    var answerId: Int = 0,

    /**
     * 作业附件，逗号分隔
     */
    var attach: String? = null
)
