/*
 * The presenter loads pages of the user's courses filtered by status, and a WeekLatelyCourseBean
 * for the JSON query it is given. Both requests share one onError on the view.
 */
package com.example.totomohiro.hnstudy.ui.main.learning

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course
import com.yz.net.bean.course.WeekLatelyCourseBean
import org.json.JSONObject

class LearningPlanContract {
    interface View : BaseView {
        fun getDataSuccess(data: PageInfo<Course>?)
        fun onError(message: String)
        fun getWeekLatelyCoursesSuccess(data: WeekLatelyCourseBean?)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * status: "weekCourse" (recent courses), "0" (learning) or "1" (completed).
         */
        fun getData(pageNum: Int, status: String?)
        fun getWeekCourse(jsonObject: JSONObject)
    }
}
