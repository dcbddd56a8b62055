/*
 * Sends the two network requests of the binding screen and reports back to its view. One request
 * loads the major dictionary and the other posts the student's details. The major list goes to the
 * view on success, and a failed list request shows its message as a toast.
 */
package com.example.totomohiro.hnstudy.ui.my.bindingclass

import androidx.appcompat.app.AppCompatActivity

import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Dict
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

/**
 * 绑定班级Presenter
 */
class BinDingClassPresenter : BasePresenterImpl<BinDingClassContract.View>(), BinDingClassContract.Presenter {

    /**
     * 供绑定回调访问当前视图
     */
    internal fun view(): BinDingClassContract.View? = mView

    override fun getMajorList() {
        HttpRequest.getRequest().postJson("https://service.example/haip-biz/dict/list", JSONObject(mapOf("pageNum" to 1, "pageSize" to 0, "dictType" to "temp_major_type")),
                object : HttpCallback<PageInfo<Dict>>() {
                    override fun onSuccess(result: Result<PageInfo<Dict>>) {
                        // A missing data or content gives null, which the view turns into an empty
                        // list.
                        mView?.getMajorList(result.data?.content)
                    }

                    override fun onError(result: Result<PageInfo<Dict>>) {
                        ToastUtil.showToast(result.message)
                    }
                })
    }

    override fun bindClass(activity: AppCompatActivity,studentName:String, idCard:String,tempMajor:String) {
        // studentNo and mobile are always sent empty, and only idCard, studentName and tempMajor
        // carry input.
        val json = JSONObject(mapOf("studentNo" to "", "mobile" to "", "idCard" to idCard, "studentName" to studentName,
                "tempMajor" to tempMajor))
        HttpRequest.getRequest().postJson("https://service.example/haip-biz/user-student/bind", json,BindClassCallback(activity,studentName,idCard,tempMajor,json,this))

    }

}
