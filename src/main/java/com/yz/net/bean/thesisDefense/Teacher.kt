/*
 * Holds only the teacher's name, null until the answer fills it.
 */
package com.yz.net.bean.thesisDefense

/**
 * 论文答辩：指导老师
 */
class Teacher {
    var teacherName: String? = null
}
