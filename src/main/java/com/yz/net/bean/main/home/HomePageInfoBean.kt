package com.yz.net.bean.main.home

import com.yz.net.bean.cms.Cms
import com.yz.net.bean.course.Course
import com.yz.net.bean.online.VideoOnlineTrial

/**
 * Sections of the home tab.
 */
data class HomePageInfoBean(
    var videoOnlines: MutableList<Course>? = null,
    var weekLatelyCourses: MutableList<Course>? = null,
    var weekLatelyCourseCount: Int = 0,
    var learningCourses: MutableList<Course>? = null,
    var learningCourseCount: Int = 0,
    var videoAudition: MutableList<VideoOnlineTrial>? = null,
    var bbsVideos: MutableList<BbsVideosBean>? = null,
    var news: MutableList<Cms>? = null,
    var groupAds: MutableList<GroupAdsBean>? = null
)
