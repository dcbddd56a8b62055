/*
 * The presenter lists a lecture's comments and can digg, delete or add a comment. Each of the four
 * requests reports to its own success and error pair on the view, and the three actions answer
 * with a plain string.
 */
package com.example.totomohiro.hnstudy.ui.lecture.details.comment

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.course.lecture.LectureComment

/**
 * Groups the view and presenter interfaces of the lecture comment tab.
 */
class LectureCommentContract {

    interface View : BaseView {

        fun getCommentListSuccess(data: List<LectureComment>?)

        fun getCommentListError(message: String)

        fun onCommentDiggSuccess(data: String)

        fun onCommentDiggError(message: String)

        fun onCommentDeleteSuccess(data: String)

        fun onCommentDeleteError(message: String)

        fun onCommentAddSuccess(data: String)

        fun onCommentAddError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * The comment list is not paged: it takes only the lecture id, and the view gets a plain
         * list.
         */
        fun getCommentList(lectureId: Int)

        fun diggComment(commentId: Int)

        fun deleteComment(commentId: Int)

        /**
         * A parentId of 0 posts a top-level comment; otherwise the text replies to replyUserId
         * under that parent comment.
         */
        fun addComment(userId: String, lectureId: Int, parentId: Int, replyUserId: String, content: String)
    }
}
