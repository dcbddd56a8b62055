package com.yz.net.bean.homework

/**
 * 作业的一道题及其答案
 */
class AnswerBean {

    /**
     * 问题
     */
    var problem: String = ""

    /**
     * 答案
     */
    var answer: String = ""

    /**
     * 1 = 答案已保存
     */
    var insertType: Int = 0

    /**
     * 答题时间(毫秒)
     */
    var createTime: Long = 0
}
