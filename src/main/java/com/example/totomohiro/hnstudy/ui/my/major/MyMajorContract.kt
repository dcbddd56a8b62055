/*
 * Declares the paged my-major request. Its page arrives, possibly null, or an error arrives with a
 * code and a message that may also be null.
 */
package com.example.totomohiro.hnstudy.ui.my.major

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.MajorBean
import com.yz.net.bean.PageInfo

class MyMajorContract {

    interface View : BaseView {
        fun success(data: PageInfo<MajorBean>?)
        fun error(code: Int, message: String?)
    }

    interface Presenter : BasePresenter<View> {
        fun getMyMajor(pageNum: Int)
    }
}
