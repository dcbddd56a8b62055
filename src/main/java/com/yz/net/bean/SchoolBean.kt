package com.yz.net.bean

/**
 * A school of the student. The list screen reads id and title.
 */
data class SchoolBean(
    var schoolId: Long = 0,
    var schoolName: String? = null,
    var schoolDesc: String? = null,
    var schoolLogo: String? = null,
    var schoolEnName: String? = null,
    var schoolAddress: String? = null,
    var id: Int = 0,
    var title: String? = null
)
