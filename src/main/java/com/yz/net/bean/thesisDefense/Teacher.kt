package com.yz.net.bean.thesisDefense

/**
 * A guiding teacher added to the thesis.
 */
class Teacher {
    var teacherId: Int = 0
    var teacherName: String? = null
}
