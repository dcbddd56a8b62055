/*
 * The presenter loads one page of lectures by page number, and the view gets the page, which may
 * be null, or an error message.
 */
package com.example.totomohiro.hnstudy.ui.lecture.list

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.lecture.Lecture

/**
 * Groups the view and presenter interfaces of the lecture list screen.
 */
class LectureListContract {

    interface View : BaseView {

        fun getLectureListSuccess(data: PageInfo<Lecture>?)

        fun getLectureListError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        fun getLectureList(pageNum: Int)
    }
}
