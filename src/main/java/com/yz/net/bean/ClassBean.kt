package com.yz.net.bean

/**
 * A class of the student. The list screen reads id and title.
 */
data class ClassBean(
    var classId: Long = 0,
    var className: String? = null,
    var classDesc: String? = null,
    var majorName: String? = null,
    var isDefault: Int = 0,
    var id: Int = 0,
    var title: String? = null
)
