/*
 * Flat student profile covering identity, contact, emergency contact, work and motivation fields,
 * many with an En twin for the English version. Most fields are nullable, while idCard and
 * declarant start as empty strings. The only logic is the isSign accessor pair, which keeps Java
 * and Kotlin callers on the same isSign() call.
 */
package com.yz.net.bean.user

/**
 * The bound student record. isSign (0 = contract not signed) is read through isSign().
 */
class Student {
    var studentId: Long = 0
    var studentNo: String? = null
    var studentName: String? = null
    var className: String? = null
    var birth: String? = null
    var mobile: String? = null
    var contractPdf: String? = null

    @JvmField
    var isSign: Int = 0

    /**
     * Returns the raw int, so callers compare it with 0 to test for an unsigned contract.
     */
    fun isSign(): Int = isSign

    var idCard: String = ""
    var declarant: String = ""
    var declarantEn: String? = null
    var statementDate: Long = 0
    var idCardFront: String? = null
    var idCardOther: String? = null
    var studentPic: String? = null
    var surname: String? = null
    var theName: String? = null
    var contactAddress: String? = null
    var contactAddressEn: String? = null
    var highSchoolGraduationYear: String? = null
    var bornCity: String? = null
    var liveCity: String? = null
    var bornCityText: String? = null
    var liveCityText: String? = null
    var studentSex: String? = null
    var country: String? = null
    var education: String? = null
    var channelCode: String? = null
    var weixin: String? = null
    var qq: String? = null
    var email: String? = null
    var urgentContact: String? = null
    var urgentContactEn: String? = null
    var urgentContactSurname: String? = null
    var urgentContactRelationship: String? = null
    var urgentContactRelationshipEn: String? = null
    var urgentContactMobile: String? = null
    var urgentContactEmail: String? = null
    var industry: String? = null
    var industryEn: String? = null
    var position: String? = null
    var positionEn: String? = null
    var workingLife: String? = null
    var motivationLetter: String? = null
    var motivationLetterEn: String? = null
    var applyReason: String? = null
    var applyReasonEn: String? = null
}
