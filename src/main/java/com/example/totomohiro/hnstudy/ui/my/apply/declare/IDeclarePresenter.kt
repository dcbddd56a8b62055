/*
 * This presenter sends the declaration screen's network requests and routes the replies to the
 * attached view. getStudentInfo fetches the student record, and updateStudentInfo posts the field
 * map as a JSON body. A failed reply shows the server message as a toast.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.declare

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.user.Student
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class IDeclarePresenter : BasePresenterImpl<IDeclareContract.View>(), IDeclareContract.Presenter {

    override fun getStudentInfo() {
        HttpRequest.getRequest().get("https://service.training.example/haip-biz/student/info",
                null, object : HttpCallback<Student>() {

            override fun onSuccess(result: Result<Student>) {
                // A success that carries no data is treated as onError, so the view only ever
                // receives a non-null Student.
                result.data?.also { mView?.getStudentInfoSuccess(it) } ?: onError(result)
            }

            override fun onError(result: Result<Student>) {
                ToastUtil.showToast(result.message)
            }
        })
    }

    override fun updateStudentInfo(map: Map<String, String?>) {
        HttpRequest.getRequest().postJson("https://service.training.example/haip-biz/student/update",
                JSONObject(map), object : HttpCallback<String>() {

            override fun onSuccess(result: Result<String>) {
                ToastUtil.showToast(result.message)
                // The server message is shown first. The view callback then closes the screen, and
                // it is skipped when no view is attached.
                mView?.updateStudentInfoSuccess()
            }

            override fun onError(result: Result<String>) {
                ToastUtil.showToast(result.message)
            }
        })
    }
}
