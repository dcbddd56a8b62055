/*
 * Declares course search by name and page number, plus loading search words. Search failures have
 * a callback; search-word failures do not.
 */
package com.example.totomohiro.hnstudy.ui.search

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course
import com.yz.net.bean.search.SearchWord

class SearchContract {
    interface View : BaseView {
        fun onSearchSuccess(data: PageInfo<Course>?)
        fun onSearchError(message: String)
        fun onSearchWordSuccess(data: List<SearchWord>?)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * pageNum selects which page of results to request, and each answer is one page of
         * courses.
         */
        fun search(courseName: String, pageNum: Int)
        fun getSearchWord()
    }
}
