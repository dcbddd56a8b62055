/*
 * Runs the network calls of the homework details screen: reading an existing answer, saving an
 * answer, and uploading answer images. Each call reports back through the attached view, and every
 * failure ends in mView.onError with the result's message. The calls are independent here; none of
 * them starts another.
 */
package com.example.totomohiro.hnstudy.ui.course.details.homework.details

import com.example.totomohiro.hnstudy.utils.UserUtils
import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.homework.AnswerDetailBean
import com.yz.net.callback.HttpCallback

import java.io.File

import org.json.JSONObject

class HomeworkDetailsPresenter : BasePresenterImpl<HomeworkDetailsContract.View>(),
    HomeworkDetailsContract.Presenter {

    /**
     * The Int id is sent as a string query parameter, and the whole Result, not just its data, is
     * handed to the view, which must cope with a null AnswerDetailBean.
     */
    override fun getAnswer(homeworkAnswerId: Int) {
        val params = mutableMapOf(
            "homeworkAnswerId" to homeworkAnswerId.toString()
        )
        HttpRequest.getRequest()
            .get(
                "https://service.school.example/haip-biz/homeworkanswer/info",
                params,
                object : HttpCallback<AnswerDetailBean?>() {
                    override fun onSuccess(result: Result<AnswerDetailBean?>) {
                        mView?.getAnswerSuccess(result)
                    }

                    override fun onError(result: Result<AnswerDetailBean?>) {
                        mView?.onError(result.message)
                    }
                }
            )
    }

    /**
     * isUpdate only chooses between the update and insert endpoints; the body is built the same
     * way for both.
     */
    override fun insertOrUpdateHomework(
        isUpdate: Boolean,
        homeworkId: Int,
        answerDetail: JSONObject?,
        answerUrl: String?,
        answerId: Int
    ) {
        // answerDetail is placed as its string form, so the server gets nested JSON text rather
        // than an object. Image answers have none, and send JSON null.
        val jsonObject = JSONObject(
            mapOf(
                "homeworkId" to homeworkId,
                "answerDetail" to answerDetail?.toString(),
                "answerUrl" to answerUrl
            )
        )
        // An answerId of 0 leaves the key out entirely; for example, an insert with answerId 0
        // sends only homeworkId, answerDetail and answerUrl.
        if (answerId != 0) {
            jsonObject.put("answerId", answerId)
        }
        HttpRequest.getRequest()
            .postJson(
                if (isUpdate) "https://service.school.example/haip-biz/homeworkanswer/update"
                else "https://service.school.example/haip-biz/homeworkanswer/insert",
                jsonObject,
                object : HttpCallback<String?>() {
                    // Only result.message is forwarded on success; any data in the response is
                    // ignored.
                    override fun onSuccess(result: Result<String?>) {
                        mView?.insertOrUpdateHomeworkSuccess(result.message)
                    }

                    override fun onError(result: Result<String?>) {
                        mView?.onError(result.message)
                    }
                }
            )
    }

    override fun upImgList(listFile: List<File>) {
        HttpRequest.getRequest()
            .uploadMany(
                listFile,
                object : HttpCallback<List<String?>?>() {
                    override fun onError(result: Result<List<String?>?>) {
                        val message = result.message
                        // The failure is also recorded through UserUtils.errorSave with type 2,
                        // with the message appended directly to the upload address.
                        UserUtils.errorSave(2, "http://upload.school.example/upload-many" + message)
                        mView?.onError(message)
                    }

                    // The list from result.data may be null or hold null entries, and is passed to
                    // the view unchanged.
                    override fun onSuccess(result: Result<List<String?>?>) {
                        mView?.upImgSuccess(result.data)
                    }
                }
            )
    }
}
