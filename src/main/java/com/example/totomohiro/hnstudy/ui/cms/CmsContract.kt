/*
 * Pairs the calls a CMS screen makes on its presenter with the callbacks through which the
 * presenter reports list and detail results, or error messages, back to that screen.
 */
package com.example.totomohiro.hnstudy.ui.cms

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.cms.Cms

class CmsContract  {
    interface View :BaseView {
        fun getCmsListSuccess(data : PageInfo<Cms>?)
        fun getCmsListError(message:String)
        fun getCmsDetailsSuccess(data : Cms?)
        fun getCmsDetailsError(message:String)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * Pages count from 1.
         */
        fun getCmsList(pageNum:Int)
        fun getCmsDetails(cmsId : Int)
        /**
         * Its results arrive through getCmsListSuccess or getCmsListError.
         */
        fun getRelatedSuggestionCms()
    }
}
