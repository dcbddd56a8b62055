/*
 * The presenter loads a page of a course's videos of one type, then can look up saved playback
 * positions for them. List results and position results come back through separate success and
 * error pairs on the view, so either lookup can fail on its own.
 */
package com.example.totomohiro.hnstudy.ui.course.details.video

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.CourseVideo
import com.yz.net.bean.course.VideoPositionBean

/**
 * Groups the view and presenter interfaces of the course video list tab.
 */
class VideoContract {

    interface View : BaseView {

        fun getVideoListSuccess(data: PageInfo<CourseVideo>?)

        fun getVideoListError(error: String)

        fun onVideoPosition(data: List<VideoPositionBean>?)

        fun onVideoPositionError(message: String)
    }

    interface Presenter : BasePresenter<View> {

        fun getVideoList(courseId: Long, videoType: String)

        /**
         * Looks up saved progress for every video of listData, or for the single id when listData
         * is null or empty.
         */
        fun getVideoListPosition(listData: List<CourseVideo>?, id: Long?)
    }
}
