/*
 * Fetches the text of one major, class, school or business-pics entry and hands it to the view.
 * Each method sends a GET whose only query parameter is the id, under a key that differs per
 * endpoint. Each callback passes the bean's name-or-title and description fields to getContent. A
 * success with no data and an error callback both go to onError with the server message. When
 * mView is null, the safe calls drop the response.
 */
package com.example.totomohiro.hnstudy.ui.web.content

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.BusinessPics
import com.yz.net.bean.ClassBean
import com.yz.net.bean.MajorBean
import com.yz.net.bean.Result
import com.yz.net.bean.SchoolBean
import com.yz.net.callback.HttpCallback

class WebContentPresenter : BasePresenterImpl<WebContentContract.View>(),
    WebContentContract.Presenter {

    /**
     * Example: id 12 becomes classId=12, and the reply's className and classDesc are passed to
     * getContent.
     */
    override fun getClassInfo(id: Int) {
        HttpRequest.getRequest().get(
            "https://service.learning.example/haip-biz/classes/info",
            mutableMapOf("classId" to id.toString()),
            object : HttpCallback<ClassBean>() {
                override fun onSuccess(result: Result<ClassBean>) {
                    val data = result.data
                    // A success response can still carry no data; in that case the message is
                    // shown instead of empty content.
                    if (data != null) {
                        mView?.getContent(data.className, data.classDesc)
                    } else {
                        mView?.onError(result.message)
                    }
                }

                override fun onError(result: Result<ClassBean>) {
                    mView?.onError(result.message)
                }

            })
    }

    override fun getSchoolInfo(id: Int) {
        HttpRequest.getRequest().get(
            "https://service.learning.example/haip-biz/school/info",
            mutableMapOf("schoolId" to id.toString()),
            object : HttpCallback<SchoolBean>() {
                override fun onSuccess(result: Result<SchoolBean>) {
                    val data = result.data
                    if (data != null) {
                        mView?.getContent(data.schoolName, data.schoolDesc)
                    } else {
                        mView?.onError(result.message)
                    }
                }

                override fun onError(result: Result<SchoolBean>) {
                    mView?.onError(result.message)
                }

            })
    }

    override fun getMajorInfo(id: Int) {
        HttpRequest.getRequest().get(
            "https://service.learning.example/haip-biz/major/info",
            mutableMapOf("majorId" to id.toString()),
            object : HttpCallback<MajorBean>() {
                override fun onSuccess(result: Result<MajorBean>) {
                    val data = result.data
                    if (data != null) {
                        mView?.getContent(data.majorName, data.majorDesc)
                    } else {
                        mView?.onError(result.message)
                    }
                }

                override fun onError(result: Result<MajorBean>) {
                    mView?.onError(result.message)
                }

            })
    }

    /**
     * Unlike the other three, this request goes to the activity service and sends the id under the
     * plain key id. businessTitle and businessDetail become the title and the content.
     */
    override fun getBusinessPicsInfo(id: Int) {
        HttpRequest.getRequest().get(
            "https://service.learning.example/haip-activity/businessPics/info",
            mutableMapOf("id" to id.toString()),
            object : HttpCallback<BusinessPics>() {
                override fun onSuccess(result: Result<BusinessPics>) {
                    val data = result.data
                    if (data != null) {
                        mView?.getContent(data.businessTitle, data.businessDetail)
                    } else {
                        mView?.onError(result.message)
                    }
                }

                override fun onError(result: Result<BusinessPics>) {
                    mView?.onError(result.message)
                }

            })
    }
}
