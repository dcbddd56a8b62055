/*
 * Mutable set of identity and thesis strings, each null until assigned before it is sent.
 */
package com.yz.net.bean.thesisDefense

/**
 * 个人信息确认, sent before the final-draft upload.
 */
class CommitInformation {
    var majorEnName: String? = null
    var graduateDate: String? = null
    var studentEnName: String? = null
    var studentName: String? = null
    var studentNo: String? = null
    var thesisTitleEn: String? = null
}
