/*
 * Holds one student's thesis defense record as a mutable bean: identifiers, thesis and
 * plagiarism-report files, current stage and rating status, audit fields, and nested stage files,
 * feedback, review and teacher lists. Every property is a var with a default, zero for numbers and
 * null for the rest, so an instance can be created empty and filled one property at a time.
 */
package com.yz.net.bean.thesisDefense

/**
 * @description: 论文答辩
 */
class ThesisDefense {
    /**
     * id
     */
    var id = 0

    /**
     * 学校ID
     */
    var schoolId: Long = 0

    /**
     * 院系ID
     */
    var departId = 0

    /**
     * 学生用户ID
     */
    var userId: Long = 0

    /**
     * 学生账号
     */
    var userMobile: String? = null

    /**
     * 学号
     */
    var studentNo: String? = null

    /**
     * 学生ID
     */
    var studentId: Long = 0

    /**
     * 课程ID
     */
    var classId: Long = 0

    /**
     * 课程名称
     */
    var className: String? = null

    /**
     * 课程创建者
     */
    var classCreator: String? = null

    /**
     * 论文
     */
    var thesisId: String? = null

    /**
     * 论文题目
     */
    var thesisTitle: String? = null

    /**
     * 论文题目（英文）
     */
    var thesisTitleEn: String? = null

    /**
     * 论文文件地址
     */
    var thesisUrl: String? = null

    /**
     * 论文文件名称
     */
    var thesisFileName: String? = null

    /**
     * 测重报告地址
     */
    var thesisReport: String? = null

    /**
     * 测重报告名称
     */
    var thesisReportFileName: String? = null

    /**
     * 当前答辩阶段
     */
    var stage = 0

    /**
     * 评分状态
     */
    var ratingStatus = 0

    /**
     * 创建者
     */
    var creator: Long = 0

    /**
     * 创建者名称
     */
    var creatorName: String? = null

    /**
     * 创建时间
     */
    var createTime: String? = null

    /**
     * 修改者
     */
    var modifier: Long = 0

    /**
     * 修改者名称
     */
    var modifierName: String? = null

    /**
     * 修改时间
     */
    var updateTime: String? = null

    /**
     * 删除标识
     */
    var delFlag = 0
    var teacher // 指导老师
            : String? = null
    /**
     * Int, unlike the Long user and student IDs, so it holds a narrower range of values.
     */
    var teacherId = 0 // 指导老师ID
    var pfUserId: String? = null
    var stageName: String? = null
    var ratingStatusStr: String? = null // 评分状态
    var isCommitInformation = 0 // 是否提交学生信息
    var majorType = 0 // 专业类型

    var majorName: String? = null // 专业类型名称

    var userStageFileList: List<ThesisDefenseUserFile>? = null
    var pushThesisSystemFlag = 0 // 是否推送测重

    var userChannelCode: String? = null // 用户渠道标识

    var userChannelCodeName: String? = null // 用户渠道标识名称

    /**
     * Nullable Int, unlike the other flags that start at 0, so null can mark a value never set,
     * apart from 0.
     */
    var skip: Int? = null // 是否跳过

    var paperSpecial: Int? = null // 是否是论文专项


    var username: String? = null
    var userGzhOpenid: String? = null
    /**
     * A MutableList, while the other lists are read-only List, so holders can add or remove
     * feedback in place once it is non-null.
     */
    var feedbackList: MutableList<ThesisDefenseFeedback>? = null
    var isBuyTeacher: Boolean? = null
    var templateUrl: String? = null
    var thesisDefenseStudentReview: ThesisDefenseStudentReview? = null

    /**
     * 添加的指导老师集合
     */
    var buyTeacherList: List<Teacher>? = null
}
