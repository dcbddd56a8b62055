/*
 * Report of one semester: the student's evaluation, the class size and class ranks by semester,
 * kept in nested classes.
 */
package com.yz.net.bean.study.studyData

/**
 * 学习报告 of one semester.
 */
class LearnReportBean {
    /**
     * These are val with null initialisers, so only reflection-based parsing can fill them; Kotlin
     * code cannot assign them.
     */
    val studentEvaluate: StudentEvaluate? = null
    val totalClassStuNum: Int? = null
    val ranksList: List<Rank>? = null

    class StudentEvaluate {
        var studyInitiative: Int = 0
        var studySerious: Int = 0
        var homeworkFinish: Int = 0
        var classRank: Int = 0

        /**
         * 1..5 -> A..E
         */
        var synthesizeEvaluate: Int = 0
    }

    /**
     * One class rank tied to a halfYear label.
     */
    class Rank {
        var classRank: Int = 0
        var halfYear: String = ""
    }
}
