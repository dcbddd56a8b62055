/*
 * The presenter fetches the homework of one course by the course id and answers the view with
 * either the list, which may be null, or an error message.
 */
package com.example.totomohiro.hnstudy.ui.course.details.homework

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.homework.HomeWorkListBean

/**
 * Groups the view and presenter interfaces of the course homework tab.
 */
class HomeworkContract {

    interface View : BaseView {

        fun getHomeWorkSuccess(data: MutableList<HomeWorkListBean>?)

        fun getHomeWorkError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        fun getHomeWorkList(courseId: Long)
    }
}
