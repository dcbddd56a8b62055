/*
 * Declares the certificate-list exchange: one request from the presenter, answered by a page of
 * courses, which may be null, or by an error message.
 */
package com.example.totomohiro.hnstudy.ui.my.certificate.list

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course

class MyCertificateListContract {

    interface View : BaseView {
        fun onCertListSuccess(data: PageInfo<Course>?)
        fun onCertListError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getCertList()
    }
}
