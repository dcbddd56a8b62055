/*
 * Sends the class-list and set-default-class requests for the my-class screen and hands the
 * results to the attached view. getMyClass posts JSON with the requested page and a fixed page
 * size of 10, and forwards either the data or the error code and message. setDefaultClass posts
 * classId and studentId as a map. When mView is null, results are dropped.
 */
package com.example.totomohiro.hnstudy.ui.my.myclass

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.ClassBean
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class MyClassPresenter  : BasePresenterImpl<MyClassContract.View>(), MyClassContract.Presenter {
    override fun getMyClass(pageNum: Int) {
        HttpRequest.request.postJson("https://service.example/haip-biz/classes/list",
            JSONObject(mapOf(
                "pageNum" to pageNum,
                "pageSize" to 10)),
            object : HttpCallback<PageInfo<ClassBean>?>() {
                override fun onSuccess(result: Result<PageInfo<ClassBean>?>) {
                    mView?.getMyClassListSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<ClassBean>?>) {
                    mView?.error(result.code,result.message)
                }
            })
    }

    override fun setDefaultClass(classId: String, studentId: String?) {
        HttpRequest.request.postMap(
            "https://service.example/haip-biz/class-student/setDefault",
            mutableMapOf("classId" to classId,"studentId" to studentId),
            object : HttpCallback<String?>() {
                override fun onSuccess(result: Result<String?>) {
                    // The view starts its page-1 reload before the server message is shown.
                    mView?.setDefaultClassSuccess()
                    ToastUtil.showToast(result.message)
                }
                // A failed switch only shows a toast; the view's error() is not called, so pageNum
                // and the list stay as they are.
                override fun onError(result: Result<String?>) { ToastUtil.showToast(result.message) }
            })
    }

}
