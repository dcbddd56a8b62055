/*
 * The presenter feeds the home screen with page info, video lectures, ads, shop banners, the
 * user's courses and activities. Each of these comes back through its own success and error pair
 * on the view.
 */
package com.example.totomohiro.hnstudy.ui.main.home

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.activity.Activity
import com.yz.net.bean.course.Course
import com.yz.net.bean.course.lecture.Lecture
import com.yz.net.bean.main.home.AdListBean
import com.yz.net.bean.main.home.HomePageInfoBean
import com.yz.net.bean.main.home.HomeShopBannerBean

class HomeContract {
    interface View : BaseView {
        fun getHomeInfoSuccess(data: HomePageInfoBean?)
        fun getHomeInfoError(message: String)
        fun getVideoLectureListSuccess(data: PageInfo<Lecture>?)
        fun getVideoLectureListError(message: String)
        fun getAdListSuccess(data: List<AdListBean>?)
        fun getAdListError(message: String)
        fun getShopBannerSuccess(data: List<HomeShopBannerBean>?)
        fun getShopBannerError(message: String)
        fun getMyCourseListSuccess(data: PageInfo<Course>?)
        fun getMyCourseListError(message: String)
        fun getActivityListSuccess(data: PageInfo<Activity>?)
        fun getActivityListError(message: String)
    }

    /**
     * The getters take no arguments, so the presenter decides which page or filter each one asks
     * for.
     */
    interface Presenter : BasePresenter<View> {
        fun getHomePageInfo()
        /**
         * addAdClicks and adExposure have no View callback, so their outcome never reaches the
         * screen.
         */
        fun addAdClicks(adId: Long)
        fun getShopBanner()
        fun getVideoLectureList()
        fun adExposure()
        fun getAdList()
        fun getMyCourseList()
        fun getActivityList()
    }
}
