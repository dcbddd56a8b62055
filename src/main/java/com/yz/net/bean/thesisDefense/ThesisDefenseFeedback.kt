/*
 * Two nullable strings, evaluation markup and a file location, both unset by default.
 */
package com.yz.net.bean.thesisDefense

/**
 * 论文答辩：老师反馈（评语 HTML 与反馈文件）
 */
class ThesisDefenseFeedback {
    var evaluate: String? = null
    var feedbackUrl: String? = null
}
