/*
 * The presenter serves three requests for one homework answer: loading a saved answer by its id,
 * uploading files, and inserting or updating the answer with its JSON detail and an answer URL.
 * Each request reports back through its own View success method.
 */
package com.example.totomohiro.hnstudy.ui.course.details.homework.details

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.Result
import com.yz.net.bean.homework.AnswerDetailBean
import org.json.JSONObject
import java.io.File

/**
 * Groups the view and presenter interfaces of the homework details screen.
 */
class HomeworkDetailsContract {

    interface View : BaseView {

        fun getAnswerSuccess(result: Result<AnswerDetailBean?>)

        /**
         * urls are the uploaded file paths, in the order the files were sent.
         */
        fun upImgSuccess(urls: List<String?>?)

        fun insertOrUpdateHomeworkSuccess(message: String)

        /**
         * This single error callback serves all three presenter requests.
         */
        fun onError(message: String?)
    }

    interface Presenter : BasePresenter<View> {

        fun getAnswer(homeworkAnswerId: Int)

        fun insertOrUpdateHomework(
            isUpdate: Boolean,
            homeworkId: Int,
            answerDetail: JSONObject?,
            answerUrl: String?,
            answerId: Int
        )

        fun upImgList(listFile: List<File>)
    }
}
