package com.yz.net.bean.thesisDefense

/**
 * A teacher's feedback on one upload: the evaluation (HTML) and the feedback document.
 */
class ThesisDefenseFeedback {
    var id: Int = 0
    var stage: Int = 0
    var evaluate: String? = null
    var feedbackUrl: String? = null
    var feedbackFileName: String? = null
    var createTime: String? = null
}
