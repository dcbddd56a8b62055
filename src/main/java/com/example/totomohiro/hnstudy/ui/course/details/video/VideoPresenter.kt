/*
 * Issues the two network requests behind the video list screen and routes their results back to
 * the attached view. getVideoList posts one JSON body for a course's videos. getVideoListPosition
 * joins video ids into one string and posts it to fetch saved playback progress. The listData
 * argument also decides error reporting: only calls made with a list report empty or failed
 * progress results, so single-id lookups fail silently.
 */
package com.example.totomohiro.hnstudy.ui.course.details.video

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.course.CourseVideo
import com.yz.net.bean.course.VideoPositionBean
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class VideoPresenter : BasePresenterImpl<VideoContract.View>(), VideoContract.Presenter {

	override fun getVideoList(courseId: Long, videoType: String) {
		  val url = "https://service.example/haip-biz/course-video/list_v1"
		  val params = mutableMapOf<String,Any>()
		  // A fixed page number of 1 and a page size of 0 are sent as given; the view treats the
		  // returned content as the whole list.
		  params["pageNum"] = 1
		  params["pageSize"] = 0
		  params["courseId"] = courseId
		  params["videoType"] = videoType
		  val jsonObject = JSONObject(params)
		  HttpRequest.request.postJson(url, jsonObject, object:HttpCallback<PageInfo<CourseVideo>>() {
			  override fun onSuccess(result: Result<PageInfo<CourseVideo>>) {
				    mView?.getVideoListSuccess(result.data)
			  }

			  override fun onError(result: Result<PageInfo<CourseVideo>>) {
				   mView?.getVideoListError(result.message)
			  }
		  })
	}

	override fun getVideoListPosition(listData: List<CourseVideo>?,id : Long?) {
		 // Builds a comma-terminated id list: ids 5 and 9 give "5,9,", and a single id 7 gives
		 // "7,".
		 var param = StringBuilder()
		if (!listData.isNullOrEmpty()) {
			 // Destructuring takes CourseVideo's first component as the id.
			 listData?.forEach { (courseVideoId) ->
				   param.append(courseVideoId)
				   param.append(",")
			 }
		} else if (id != null && id != 0L) {
                param.append(id)
			    param.append(",")
		}
		val courseVideoIds = param.toString()
		// When there are no ids (an empty list with a null or 0 id), no request is sent and no
		// callback fires.
		if (courseVideoIds.length > 0) {
			var url = "https://service.example/haip-biz/course-video-log/list"
			var params = mutableMapOf<String, Any>()
			params["courseVideoIds"] = courseVideoIds
			val jsonObject = JSONObject(params)
			HttpRequest.request.postJson(url, jsonObject, object : HttpCallback<List<VideoPositionBean>>() {
				override fun onSuccess(result: Result<List<VideoPositionBean>>) {
					val data = result.data
					// An empty successful result is handled like an error, but only for list-based
					// calls.
					if (!data.isNullOrEmpty()) {
						mView?.onVideoPosition(data)
					} else {
						if (listData != null) {
							mView?.onVideoPositionError(result.message)
						}
					}
				}

				override fun onError(result: Result<List<VideoPositionBean>>) {
					if (listData != null) {
						mView?.onVideoPositionError(result.message)
					}
				}
			})
		}
	}
}
