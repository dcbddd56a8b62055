/*
 * One foreign-language result of a student, Serializable, with category, subject, grade and level
 * as nullable text.
 */
package com.yz.net.bean.apply

import java.io.Serializable

/**
 * 学员外语水平
 */
class LanguageInfoListBean : Serializable {
    var studentLanId: Int = 0
    var studentId: Long = 0
    var lanCategory: String? = null
    var lanSubject: String? = null
    var lanGrade: String? = null
    var lanLevel: String? = null
    var getTime: Long = 0
}
