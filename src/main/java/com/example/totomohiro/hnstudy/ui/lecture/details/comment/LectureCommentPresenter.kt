/*
 * Sends the comment actions of a lecture's detail screen to the server and reports each outcome
 * back to the attached view. Each of the four methods builds its parameters, fires one request
 * through HttpRequest and passes a callback. That callback's onSuccess hands result.data to the
 * view's matching success method, and its onError hands result.message to the matching error
 * method. The view is read through mView when the answer arrives, so if it is null by then the
 * result is dropped. Nothing is stored between calls, so the methods can be called in any order.
 */
package com.example.totomohiro.hnstudy.ui.lecture.details.comment

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.course.lecture.LectureComment
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class LectureCommentPresenter : BasePresenterImpl<LectureCommentContract.View>(),
        LectureCommentContract.Presenter {
    /**
     * The id is sent as its decimal string, so lecture 42 goes out as "42".
     */
    override fun getCommentList(lectureId: Int) {
        val requestParams = mutableMapOf<String, String>()
        requestParams["lectureId"] = lectureId.toString()
        HttpRequest
                .getRequest()
                .postMap("https://service.example/haip-biz/videoLectureComment/commentList", requestParams, object :
                        HttpCallback<List<LectureComment>>() {
                    override fun onSuccess(result: Result<List<LectureComment>>) {
                        mView?.getCommentListSuccess(result.data)
                    }

                    override fun onError(result: Result<List<LectureComment>>) {
                        mView?.getCommentListError(result.message)
                    }
                })
    }

    /**
     * Listing, digging and deleting all post a string map; only addComment posts a JSON body.
     */
    override fun diggComment(commentId: Int) {
        val requestParams = mutableMapOf<String, String>()
        requestParams["commentId"] = commentId.toString()
        HttpRequest
                .getRequest()
                .postMap("https://service.example/haip-biz/videoLectureComment/digg", requestParams, object : HttpCallback<String>() {
                    override fun onSuccess(result: Result<String>) {
                        mView?.onCommentDiggSuccess(result.data)
                    }

                    override fun onError(result: Result<String>) {
                        mView?.onCommentDiggError(result.message)
                    }
                })
    }


    override fun deleteComment(commentId: Int) {
        val requestParams = mutableMapOf<String, String>()
        requestParams["commentId"] = commentId.toString()
        HttpRequest
                .getRequest()
                .postMap("https://service.example/haip-biz/videoLectureComment/delete", requestParams, object : HttpCallback<String>() {
                    override fun onSuccess(result: Result<String>) {
                        mView?.onCommentDeleteSuccess(result.data)
                    }

                    override fun onError(result: Result<String>) {
                        mView?.onCommentDeleteError(result.message)
                    }
                })
    }

    /**
     * A parentId of 0 marks a top-level comment, and then both reply fields are set to null. Any
     * other parentId, such as 17, is put in as a number together with replyUserId, while lectureId
     * is always sent as a string.
     */
    override fun addComment(userId: String, lectureId: Int, parentId: Int, replyUserId: String, content: String) {
        // parentId and replyUserId are only sent when replying to another comment
        val jsonObject = JSONObject(mapOf("lectureId" to lectureId.toString(),
                "content" to content,
                "userId" to userId,
                "parentId" to if (parentId != 0) parentId else null,
                "replyUserId" to if (parentId != 0) replyUserId else null)
        )
        HttpRequest.getRequest()
                .postJson("https://service.example/haip-biz/videoLectureComment/review", jsonObject, object : HttpCallback<String>() {
                    override fun onSuccess(result: Result<String>) {
                        mView?.onCommentAddSuccess(result.data)
                    }

                    override fun onError(result: Result<String>) {
                        mView?.onCommentAddError(result.message)
                    }
                })
    }

}
