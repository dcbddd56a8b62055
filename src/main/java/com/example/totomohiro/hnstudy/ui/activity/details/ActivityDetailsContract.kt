/*
 * Pairs the view callbacks the activity implements with the presenter requests that drive them:
 * getDetails answers through getDetailsSuccess or getDetailsError, and showPrice answers through
 * showPrice(Boolean).
 */
package com.example.totomohiro.hnstudy.ui.activity.details

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.activity.Activity

class ActivityDetailsContract {

    interface View : BaseView {

        fun getDetailsSuccess(data: Activity)

        fun getDetailsError(message: String)

        fun showPrice(show: Boolean)
    }

    interface Presenter : BasePresenter<View> {

        fun getDetails(id: Int)

        fun showPrice()
    }
}
