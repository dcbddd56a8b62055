/*
 * Fetches the separate data blocks of the home screen, one request each, and passes results or
 * server messages to the view through mView?. Most requests are JSON POSTs. The shop banners come
 * from a GET to a separate shop host, and ad clicks are a form post with no callback. Only the
 * lecture list checks login first; without login it reports a fixed message and sends nothing.
 * adExposure keeps two values in the user preferences from SpUtil.getUser(): the day of the last
 * report and a count for that day. It compares them with the day of year read when the presenter
 * was built.
 */
package com.example.totomohiro.hnstudy.ui.main.home

import android.content.SharedPreferences

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.SpUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.activity.Activity
import com.yz.net.bean.course.Course
import com.yz.net.bean.course.lecture.Lecture
import com.yz.net.bean.main.home.AdListBean
import com.yz.net.bean.main.home.HomePageInfoBean
import com.yz.net.bean.main.home.HomeShopBannerBean
import com.yz.net.callback.HttpCallback

import java.util.Calendar

import org.json.JSONObject

class HomePresenter : BasePresenterImpl<HomeContract.View>(), HomeContract.Presenter {
    /**
     * The day of the year, 1 to 366, is read once at construction. A presenter still alive after
     * midnight keeps comparing against the day it was created.
     */
    private val today = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
    /**
     * Loaded from SpUtil.getUser() on the first adExposure call made while logged in, then reused
     * by later calls.
     */
    private var mUser: SharedPreferences? = null
    override fun getHomePageInfo() {
        HttpRequest.request.postJson(
            "https://service.edu-app.example/haip-biz/app/index/info",
            JSONObject(),
            object : HttpCallback<HomePageInfoBean>() {
                override fun onSuccess(result: Result<HomePageInfoBean>) {
                    mView?.getHomeInfoSuccess(result.data)
                }

                override fun onError(result: Result<HomePageInfoBean>) {
                    mView?.getHomeInfoError(result.message)
                }
            }
        )
    }

    /**
     * The id is sent as a string form field with no callback, so nothing here handles the reply or
     * a failure.
     */
    override fun addAdClicks(adId: Long) {
        HttpRequest.request.postMap(
            "https://service.edu-app.example/haip-biz/ad/addClicks",
            mutableMapOf(
                "adId" to adId.toString()
            ),
            null
        )
    }

    override fun getShopBanner() {
        HttpRequest.request.get(
            "https://api.shop.edu-app.example/api/front/index/banners",
            null,
            object : HttpCallback<List<HomeShopBannerBean>>() {
                override fun onSuccess(result: Result<List<HomeShopBannerBean>>) {
                    mView?.getShopBannerSuccess(result.data)
                }

                override fun onError(result: Result<List<HomeShopBannerBean>>) {
                    mView?.getShopBannerError(result.message)
                }
            })
    }

    override fun getVideoLectureList() {
        // When logged out, this reaches the view through the same error callback a server failure
        // uses, without any network call.
        if (!SpUtil.isLogin()) {
            mView?.getVideoLectureListError("未登录，请先登录")
            return
        }
        HttpRequest.request.postJson(
            "https://service.edu-app.example/haip-biz/videoLecture/list",
            JSONObject(
                mapOf(
                    "pageNum" to 1,
                    "pageSize" to 4
                )
            ),
            object : HttpCallback<PageInfo<Lecture>>() {
                override fun onSuccess(result: Result<PageInfo<Lecture>>) {
                    mView?.getVideoLectureListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<Lecture>>) {
                    mView?.getVideoLectureListError(result.message)
                }
            }
        )
    }

    // Reports the exposure on the first call of a day; later calls that day only raise the stored count, up to 3.
    override fun adExposure() {
        if (SpUtil.isLogin()) {
            if (mUser == null) {
                mUser = SpUtil.getUser()
            }
            val userId = mUser?.getString("userId", null)
            if (!userId.isNullOrEmpty()) {
                val editor = mUser?.edit()
                val frequency = mUser?.getInt("frequency", 0) ?: 0
                // A missing lastDay reads as 0, which no DAY_OF_YEAR value equals, so the very
                // first call for a user always takes the reporting branch.
                val lastDay = mUser?.getInt("lastDay", 0) ?: 0
                // Example: today is 120 and the stored lastDay is 119. This call stores 120 with
                // count 1 and posts the report. The next two calls that day raise the count to 2
                // and then 3. After that, neither branch writes anything.
                if (today != lastDay) {
                    editor?.putInt("lastDay", today)?.putInt("frequency", 1)?.apply()
                    // Only this branch sends anything. It posts the stored userId as distinct_id,
                    // with no callback.
                    HttpRequest.request.postJson(
                        "https://crm-api.edu-partner.example/custom/dynamic/v1/crm/dynamicSave?schemaName=海纳易学广告曝光",
                        JSONObject(
                            mapOf(
                                "distinct_id" to userId
                            )
                        ),
                        null
                    )
                } else if (frequency < 3) {
                    // lastDay is written back with its own value, so only the count changes.
                    // apply() saves to disk asynchronously.
                    editor?.putInt("lastDay", lastDay)?.putInt("frequency", frequency + 1)?.apply()
                }
            }
        }
    }

    override fun getAdList() {
        HttpRequest.request.postJson(
            "https://service.edu-app.example/haip-biz/ad/getAdList",
            JSONObject(),
            object : HttpCallback<List<AdListBean>>() {
                override fun onSuccess(result: Result<List<AdListBean>>) {
                    mView?.getAdListSuccess(result.data)
                }

                override fun onError(result: Result<List<AdListBean>>) {
                    mView?.getAdListError(result.message)
                }
            })
    }

    /**
     * Uses the same endpoint as the course screen, but asks for page 1 with three entries and
     * sends courseSource as a number.
     */
    override fun getMyCourseList() {
        HttpRequest.request.postJson(
            "https://service.edu-app.example/haip-biz/mycourse/list",
            JSONObject(
                mapOf(
                    "pageNum" to 1,
                    "pageSize" to 3,
                    "courseSource" to 0
                )
            ),
            object : HttpCallback<PageInfo<Course>>() {
                override fun onSuccess(result: Result<PageInfo<Course>>) {
                    mView?.getMyCourseListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<Course>>) {
                    mView?.getMyCourseListError(result.message)
                }
            })
    }

    /**
     * Asks for page 1 of activities with hot set to 1, sorted by "hot".
     */
    override fun getActivityList() {
        HttpRequest.request.postJson(
            "https://service.edu-app.example/haip-activity/activity/list",
            JSONObject(
                mapOf(
                    "pageNum" to 1,
                    "pageSize" to 0,
                    "sort" to "hot",
                    "hot" to 1
                )
            ),
            object : HttpCallback<PageInfo<Activity>>() {
                override fun onSuccess(result: Result<PageInfo<Activity>>) {
                    mView?.getActivityListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<Activity>>) {
                    mView?.getActivityListError(result.message)
                }
            }
        )
    }
}
