package com.yz.net.bean.thesisDefense

/**
 * 论文答辩：学生评审（只被整体读取）
 */
class ThesisDefenseStudentReview
