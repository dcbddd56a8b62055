/*
 * Declares the trial details contract: the presenter fetches one trial by id and reports it,
 * possibly null, through getDetailsSuccess, or a message through getDetailsError.
 */
package com.example.totomohiro.hnstudy.ui.audition.details

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.online.VideoOnlineTrial

/**
 * Groups the view and presenter interfaces of the trial lesson details screen.
 */
class AuditionDetailsContract {

    interface View : BaseView {

        fun getDetailsSuccess(data: VideoOnlineTrial?)

        fun getDetailsError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * id is the trial id read from the "trialId" intent extra.
         */
        fun getDetails(id: Int)
    }
}
