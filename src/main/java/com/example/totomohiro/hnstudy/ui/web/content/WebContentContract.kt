/*
 * Pairs a view that receives a title and content, or an error message, with a presenter that
 * fetches one record by integer id.
 */
package com.example.totomohiro.hnstudy.ui.web.content

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView

class WebContentContract {
    interface View : BaseView {
        fun getContent(title: String?, content: String?)
        fun onError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getClassInfo(id: Int)
        fun getSchoolInfo(id: Int)
        fun getMajorInfo(id: Int)
        fun getBusinessPicsInfo(id: Int)
    }
}
