/*
 * Sends the thesis-defense network requests for a view and converts stage and review-status labels
 * to and from numbers. Each request method builds a query map or JSON body, hands it to
 * HttpRequest.request with an anonymous HttpCallback, and that callback reports back through mView
 * using ?. so nothing happens if no view is attached. Most callbacks treat a successful response
 * with null data as a failure by calling their own onError, which notifies the view and usually
 * toasts result.message. The converter methods share no state, and convertStage2Int and
 * convertStage2String agree only for 1 to 4.
 */
package com.example.totomohiro.hnstudy.ui.thesis.defense

import android.text.TextUtils
import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.GsonUtil
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.BusinessPics
import com.yz.net.bean.Result
import com.yz.net.bean.thesisDefense.CommitInformation
import com.yz.net.bean.thesisDefense.ThesisDefense
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.Student
import com.yz.net.callback.HttpCallback
import java.io.File
import org.json.JSONObject

/**
 * 论文答辩
 *
 */
class ThesisDefensePresenter : BasePresenterImpl<ThesisDefenseContract.View>(),
    ThesisDefenseContract.Presenter {

    /**
     * 通过xyUserId查用户学生信息
     * */
    override fun getThesisDefenseStudentInfo() {
        // The body is sent as an empty JSON object; nothing from the caller is added to it.
        val jsonRequest = JSONObject()
        HttpRequest.request.postJson(
            "https://service.example/haip-activity/thesisDefense/getStudentInfoByXyUserId",
            jsonRequest,
            object : HttpCallback<ThesisDefenseStudentInfo>() {
                override fun onSuccess(result: Result<ThesisDefenseStudentInfo>) {
                    val thesisDefenseStudentInfo = result.data
                    // A response whose data is null goes to onError, so the view gets the error
                    // callback and a toast rather than a null object.
                    if (thesisDefenseStudentInfo == null) {
                        onError(result)
                        return
                    }
                    mView?.getThesisDefenseStudentInfoSuccess(thesisDefenseStudentInfo)
                }

                // Reached both from the HTTP layer and from onSuccess when data is null, so
                // result.message may come from a response the server marked successful.
                override fun onError(result: Result<ThesisDefenseStudentInfo>) {
                    mView?.getThesisDefenseStudentInfoError()
                    ToastUtil.showToast(result.message)
                }
            })
    }


    /**
     * 我的论文->答辩阶段进展
     * @param dispDefenseStage 答辩阶段 1, 提纲 2, 初稿 3, 终稿 4, 查重报告
     */
    override fun myThesisDefenseStage(dispDefenseStage: Int) {
        val param: MutableMap<String?, String?> = HashMap()
        // The stage is sent as text, so 2 becomes "2". dispDefenseStage is also passed back in
        // both callbacks so the view can tell which stage a response belongs to.
        param["stage"] = dispDefenseStage.toString()
        HttpRequest.request.get("https://service.example/haip-activity/thesisDefense/myThesis",
            param,
            object : HttpCallback<ThesisDefense>() {
                override fun onSuccess(result: Result<ThesisDefense>) {
                    val thesisDefense = result.data
                    if (thesisDefense == null) {
                        onError(result)
                        return
                    }
                    mView?.myThesisDefenseStageSuccess(thesisDefense, dispDefenseStage)
                }

                override fun onError(result: Result<ThesisDefense>) {
                    val errorMessage = result.message
                    mView?.myThesisDefenseStageError(errorMessage, dispDefenseStage)
                    ToastUtil.showToast(errorMessage)
                }
            })
    }

    /**
     * 获取学生信息
     */
    override fun getStudent() {
        // This request passes no query parameters.
        HttpRequest.request.get("https://service.example/haip-biz/student/info",
                null,
                object : HttpCallback<Student>() {
                    override fun onSuccess(result: Result<Student>) {
                        val student = result.data
                        if (student == null) {
                            onError(result)
                            return
                        }
                        mView?.getStudentInfoSuccess(student)
                    }

                    override fun onError(result: Result<Student>) {
                        val errorMessage = result.message
                        mView?.getStudentInfoError(errorMessage)
                        ToastUtil.showToast(errorMessage)
                    }
                })
    }

    /**
     * 手动添加信息
     */
    override fun commitInformation(params: CommitInformation) {
        // The params are serialized with Gson and then parsed into a JSONObject, so the body's
        // field names follow Gson's serialization of CommitInformation.
        val jsonRequest = JSONObject(GsonUtil.toJsonString(params))
        HttpRequest.request.postJson("https://service.example/haip-activity/thesisDefense/commitInformation",
                jsonRequest,
                object : HttpCallback<Any>() {
                    // result.data is ignored; any success counts as committed.
                    override fun onSuccess(result: Result<Any>) {
                        mView?.commitInformationSuccess()
                    }

                    override fun onError(result: Result<Any>) {
                        val errorMessage = result.message
                        mView?.commitInformationError(errorMessage)
                        ToastUtil.showToast(errorMessage)
                    }
                })
    }


    /**
     * 上传文件
     */
    override fun upLoadFile(file: File, isReport: Boolean) {
        // isReport is not sent with the upload; it is only passed back in both callbacks so the
        // view can tell a report upload from a thesis upload.
        HttpRequest.request.upload(file, object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {
                // The data string is the server's path for the uploaded file, which the view
                // receives as filePath.
                val filePath = result.data
                if (filePath == null) {
                    onError(result)
                    return
                }
                mView?.upLoadFileSuccess(filePath, isReport)
            }

            override fun onError(result: Result<String>) {
                val errorMessage = result.message
                mView?.upLoadFileError(errorMessage, isReport)
                ToastUtil.showToast(errorMessage)
            }
        })
    }

    /**
     * 提交论文答辩信息
     */
    override fun insertThesisDefense(thesisDefense: ThesisDefense) {
        // A LinkedHashMap keeps the keys in insertion order when they are copied into the
        // JSONObject below.
        val param: MutableMap<String, Any?> = LinkedHashMap()
        param["userId"] = thesisDefense.userId

        param["thesisUrl"] = thesisDefense.thesisUrl
        param["thesisFileName"] = thesisDefense.thesisFileName
        // Only stage is turned into a string here; skip and the other values keep their own types
        // in the JSON body.
        param["stage"] = thesisDefense.stage.toString()
        param["skip"]=thesisDefense.skip

        param["thesisReport"] = thesisDefense.thesisReport
        param["thesisReportFileName"] = thesisDefense.thesisReportFileName

        val jsonRequest = JSONObject(param)
        HttpRequest.request.postJson("https://service.example/haip-activity/thesisDefense/insert", jsonRequest,
                object : HttpCallback<Any>() {
                    override fun onSuccess(result: Result<Any>) {
                        mView?.insertThesisDefenseSuccess()
                        // A success shows a fixed toast text, while a failure shows the server's
                        // message.
                        ToastUtil.showToast("提交成功！")
                    }

                    override fun onError(result: Result<Any>) {
                        val errorMessage = result.message
                        mView?.insertThesisDefenseError(errorMessage)
                        ToastUtil.showToast(errorMessage)
                    }
                })
    }

    /**
     * 获取论文的信息
     */
    override fun getThesisDefenseInfo(thesisDefenseId: Int) {
        val param: MutableMap<String?, String?> = HashMap()
        // The id is sent as text, so 7 becomes "7".
        param["id"] = thesisDefenseId.toString() + ""
        HttpRequest.request.get("https://service.example/haip-activity/thesisDefense/info",
                param,
                object : HttpCallback<ThesisDefense>() {
                    override fun onSuccess(result: Result<ThesisDefense>) {
                        val thesisDefense = result.data
                        if (thesisDefense == null) {
                            onError(result)
                            return
                        }
                        mView?.getThesisDefenseInfoSuccess(thesisDefense)
                    }

                    override fun onError(result: Result<ThesisDefense>) {
                        val errorMessage = result.message
                        // Here the toast is shown before the view is notified, which is the
                        // reverse of the other error handlers.
                        ToastUtil.showToast(errorMessage)
                        mView?.getThesisDefenseInfoError(errorMessage)
                    }
                })
    }

    /**
     * 根据当前答辩阶段获取业务信息
     */
    override fun getBusinessPicsInfo(currentDefenseStageInt: Int?) {
        HttpRequest.request.get("https://service.example/haip-activity/businessPics/info",
            mutableMapOf("id" to when (currentDefenseStageInt) {
                        0 -> "42"
                        1 -> "43"
                        2 -> "44"
                        3 -> "45"
                        4 -> "46"
                        else -> "41"
                    }
            ),
            object : HttpCallback<BusinessPics>() {
                override fun onSuccess(result: Result<BusinessPics>) {
                    val businessPics = result.data
                    if (businessPics == null) {
                        onError(result)
                        return
                    }
                    // Only status 1 counts as success. A null status or any other value, such as
                    // 0, goes to onError with the same result, so the view receives
                    // result.message.
                    val status = businessPics.status
                    if (status!=null && status == 1) {
                        mView?.getBusinessPicsInfoSuccess(businessPics)
                    } else {
                        onError(result)
                    }
                }

                // Unlike the other error handlers, this one shows no toast.
                override fun onError(result: Result<BusinessPics>) {
                    mView?.getBusinessPicsInfoError(result.message)
                }
            })
    }

    /**
     * 将当前答辩阶段转换为int
     * 初稿 ——> 2,终稿 ——> 3，提纲 ——> 1，查重报告 ——> 4
     */
    override fun convertStage2Int(currentDefenseStageStr: String?): Int {
        // The result is 0 for null, an empty string or any unrecognized label. For example, "初稿"
        // gives 2 and "xyz" gives 0.
        var currentDefenseStageInt = 0
        if (!TextUtils.isEmpty(currentDefenseStageStr)) {
            when (currentDefenseStageStr) {
                "初稿" -> currentDefenseStageInt = 2
                "终稿" -> currentDefenseStageInt = 3
                "提纲" -> currentDefenseStageInt = 1
                "查重报告" -> currentDefenseStageInt = 4
                else -> {}
            }
        }
        return currentDefenseStageInt
    }

    /**
     * 将当前答辩阶段转换为string
     * 2 ——> 初稿,3 ——> 终稿，1——> 提纲 ，4 ——> 查重报告
     */
    override fun convertStage2String(currentDefenseStageInt: Int?): String {
        // This is the result for null and for any number outside 1 to 4, including 0. So
        // convertStage2String(convertStage2Int("xyz")) gives "选题".
        var currentDefenseStageStr = "选题"
        if (currentDefenseStageInt != null) {
            if (currentDefenseStageInt == 1) {
                currentDefenseStageStr = "提纲"
            } else if (currentDefenseStageInt == 2) {
                currentDefenseStageStr = "初稿"
            } else if (currentDefenseStageInt == 3) {
                currentDefenseStageStr = "终稿"
            } else if (currentDefenseStageInt == 4) {
                currentDefenseStageStr = "查重报告"
            }
        }
        return currentDefenseStageStr
    }

    /**
     * 将审核状态转换为int
     * 待审核 ——> 1, 通过 ——> 2，审核通过 ——> 2，不通过 ——> 3，审核未通过 ——> 3，未通过 ——> 3，
     */
    override fun convertRatingStatus2Int(ratingStatusStr: String?): Int {
        // Two labels map to 2 and four labels map to 3. An unknown or empty label gives 0. For
        // example, "审核未通过" gives 3.
        var ratingStatusInt = 0
        if (!TextUtils.isEmpty(ratingStatusStr)) {
            when (ratingStatusStr) {
                "待审核" -> ratingStatusInt = 1
                "审核通过",
                "通过" -> ratingStatusInt = 2
                "审核不通过",
                "审核未通过",
                "不通过",
                "未通过" -> ratingStatusInt = 3

                else -> {}
            }
        }
        return ratingStatusInt
    }

    /**
     * 将审核状态转换为string
     * 1 ——> 待审核, 2 ——> 通过，3 ——> 未通过
     */
    override fun convertRatingStatus2String(ratingStatusInt: Int?): String {
        // This is the result for null and for any value outside 1 to 3, including the 0 that
        // convertRatingStatus2Int returns for unknown labels. A round trip from "审核通过" gives 2 and
        // then "通过".
        var reviewStateStr = "待上传"
        if (ratingStatusInt != null) {
            if (ratingStatusInt == 1) {
                reviewStateStr = "待审核"
            } else if (ratingStatusInt == 2) {
                reviewStateStr = "通过"
            } else if (ratingStatusInt == 3) {
                reviewStateStr = "未通过"
            }
        }
        return reviewStateStr
    }

    /**
     * Returns the first non-empty value among the English title, the Chinese title and the file
     * name. For example, thesisTitleEn "" and thesisTitle "X" give "X".
     */
    override fun getPaperTitle(thesisDefense: ThesisDefense): String? {
        val paperTitleEn = thesisDefense.thesisTitleEn
        val paperTitleCh = thesisDefense.thesisTitle
        val paperName = thesisDefense.thesisFileName
        var paperTitle: String? = null
        if (!TextUtils.isEmpty(paperTitleEn)) {
            paperTitle = paperTitleEn
        } else if (!TextUtils.isEmpty(paperTitleCh)) {
            paperTitle = paperTitleCh
        } else if (!TextUtils.isEmpty(paperName)) {
            paperTitle = paperName
        }
        // If all three are null or empty, paperTitle is still null here, so it becomes "". This
        // means the method never actually returns null.
        if (paperTitle == null) {
            paperTitle = ""
        }
        return paperTitle
    }



}
