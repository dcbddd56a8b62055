package com.yz.net.bean.homework

/**
 * 作业答案详情
 */
data class AnswerDetailBean(

    /**
     * 图片答案，"p1|p2|"；文本答案时为空
     */
    var answerUrl: String = "",

    /**
     * 文本答案，{问题: 答案} 的 JSON 文本
     */
    var answerDetail: String = "",

    /**
     * 提交时间(毫秒)
     */
    var lmt: Long = 0,

    /**
     * 评分
     */
    var score: String = "",

    /**
     * 评语
     */
    var evaluate: String = ""
)
