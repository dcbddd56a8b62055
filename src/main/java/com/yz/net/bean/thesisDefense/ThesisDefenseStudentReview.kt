package com.yz.net.bean.thesisDefense

/**
 * The defence review of the student.
 */
class ThesisDefenseStudentReview {
    var defenseReviewState: String? = null
    var reviewOpinion: String? = null
}
