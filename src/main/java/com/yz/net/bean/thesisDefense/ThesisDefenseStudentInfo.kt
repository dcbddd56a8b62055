/*
 * Thesis-defense state and English profile fields; the nullable Long, Int and Boolean fields let
 * an absent value stay apart from 0 or false.
 */
package com.yz.net.bean.thesisDefense

data class ThesisDefenseStudentInfo(
    var userId: Long? = null,
    var stage: Int? = null,
    var isUserReservationTeacher: Boolean? = null,
    var ratingStatus: Int = 0,
    var defenseReviewState: String? = null,
    var thesisDefenseId: Int = 0,
    var majorEnName: String? = null,
    var enName: String? = null,
    var enrollmentTime: Long = 0,
    var graduateTime: Long = 0,
    var registerDate: String? = null
)
