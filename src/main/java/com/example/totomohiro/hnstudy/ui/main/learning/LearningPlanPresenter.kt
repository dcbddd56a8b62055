/*
 * Loads one page of learning-plan courses and reports the result to the attached view. A status of
 * "weekCourse" is routed to getWeekCourse with only paging fields. Any other status, including
 * null, goes to the course list request, which also sends the status and a fixed courseSource.
 * Successful data goes to the matching view callback. Failures go to onError and then to a toast,
 * or, for code 2001, to a warning dialog.
 */
package com.example.totomohiro.hnstudy.ui.main.learning

import com.example.totomohiro.hnstudy.R
import com.yz.base.ContextHolder
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.bean.course.WeekLatelyCourseBean
import com.yz.net.callback.HttpCallback
import org.json.JSONObject

class LearningPlanPresenter : BasePresenterImpl<LearningPlanContract.View>(),
    LearningPlanContract.Presenter {

    override fun getData(pageNum: Int, status: String?) {
        // Both requests use a fixed page size of 20. pageNum is passed through unchanged.
        val pageSize = 20

        KLog.dLog(status)
        // For example, "0" or "1" continues to the list request below, while "weekCourse" returns
        // after the weekly request.
        if ("weekCourse" == status) {
            //最近在学。weekCourse
            getWeekCourse(JSONObject(mutableMapOf<String, Any?>().also {
                it.put("pageNum", pageNum)
                it.put("pageSize", pageSize)
            }))
            return

        }

        HttpRequest.request.postJson("https://api.example/haip-biz/mycourse/list",
            JSONObject(mutableMapOf<String, Any?>().also {
                it.put("pageNum", pageNum)
                it.put("pageSize", pageSize)
                it.put("status", status)
                // courseSource is always sent as "0".
                it.put("courseSource", "0")
            }),
            object : HttpCallback<PageInfo<Course>>() {
                override fun onSuccess(result: Result<PageInfo<Course>>) {
                    // If no view is attached, mView is null and the result is dropped.
                    mView?.getDataSuccess(result.data)
                }

                override fun onError(result: Result<PageInfo<Course>>) {
                    val msg = result.message

                    // The view is told about the error before any prompt is shown.
                    mView?.onError(msg)

                    //2001：未分配班级，弹窗提示
                    if (result.code == 2001) {
                        // The dialog uses whichever activity ContextHolder reports as current. The
                        // no_class text is formatted with the stored teacher value.
                        WarnDialog(
                            ContextHolder.getCurrentActivity(),
                            BaseUtil.getResString(R.string.no_class, SpUtil.getTeacher())
                        )
                            .showSingle()
                            .show()
                    } else {
                        // Every error code other than 2001 is shown as a toast.
                        ToastUtil.showToast(msg)
                    }
                }
            })
    }


    /**
     * Unlike the list request in getData, errors here always show a toast and never the 2001
     * dialog.
     */
    override fun getWeekCourse(jsonObject: JSONObject) {
        HttpRequest.request.postJson("https://api.example/haip-biz/app/getWeekLatelyCourses", jsonObject,
            object : HttpCallback<WeekLatelyCourseBean>() {
                override fun onSuccess(result: Result<WeekLatelyCourseBean>) {
                    mView?.getWeekLatelyCoursesSuccess(result.data)
                }

                override fun onError(result: Result<WeekLatelyCourseBean>) {
                    val msg = result.message

                    mView?.onError(msg)

                    ToastUtil.showToast(msg)
                }
            })
    }
}
