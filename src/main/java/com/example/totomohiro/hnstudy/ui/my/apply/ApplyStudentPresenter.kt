/*
 * Fetches the current student record with a parameterless GET and passes either its payload or its
 * error message to the attached view. mView is null-checked, so a result that arrives after the
 * view detaches is dropped.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.user.Student
import com.yz.net.callback.HttpCallback

class ApplyStudentPresenter:BasePresenterImpl<ApplyStudentContract.View>(),ApplyStudentContract.Presenter {


    override fun getStudentInfo() {
        HttpRequest.request.get(
            "https://service.edu.example/haip-biz/student/info",
            null,
            object : HttpCallback<Student>() {
                override fun onSuccess(result: Result<Student>) {
                    mView?.getStudentInfoSuccess(result.data)
                }

                override fun onError(result: Result<Student>) {
                    mView?.getStudentInfoError(result.message)
                }
            }
        )
    }
}
