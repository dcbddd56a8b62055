/*
 * Lists a course's homework and opens a details screen for a tapped item. The presenter's
 * getHomeWorkList results come back through getHomeWorkSuccess or getHomeWorkError, which rewrite
 * mHomeWorkListBean in place. The adapter holds that same list, so notifyDataSetChanged after each
 * change is enough to redraw. setBundle has to supply courseId before initData or onResume issue
 * the request, otherwise the id sent is 0.
 */
package com.example.totomohiro.hnstudy.ui.course.details.homework

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.CourseDetailsHomeworkAdapter
import com.example.totomohiro.hnstudy.ui.course.details.homework.details.HomeworkDetailsActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.mvp.BaseMVPFragment
import com.yz.base.util.BaseUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.homework.HomeWorkListBean

class HomeworkFragment(private val layoutRes: Int = R.layout.fragment_course_homework) : BaseMVPFragment<HomeworkContract.View,HomeworkPresenter>(),HomeworkContract.View,OnItemClickListener {

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    private var mCourseDetailsHomeworkAdapter: CourseDetailsHomeworkAdapter? = null

    /**
     * Handed to the adapter by reference and only ever cleared and refilled, never reassigned, so
     * the adapter always sees the current rows.
     */
    private val mHomeWorkListBean = mutableListOf<HomeWorkListBean>()

    override fun getHomeWorkSuccess(data: MutableList<HomeWorkListBean>?) {
        mHomeWorkListBean.clear()
        data?.let { mHomeWorkListBean.addAll(it) }
        mCourseDetailsHomeworkAdapter?.notifyDataSetChanged()
    }

    override fun getHomeWorkError(message: String) {
        // On failure the previous rows are dropped rather than kept, then the message is shown.
        mHomeWorkListBean.clear()
        mCourseDetailsHomeworkAdapter?.notifyDataSetChanged()
        ToastUtil.showToast(message)
    }

    override fun initView(mRootView: View) {
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val mCourseDetailsHomeworkAdapter = CourseDetailsHomeworkAdapter(mHomeWorkListBean)
        this.mCourseDetailsHomeworkAdapter = mCourseDetailsHomeworkAdapter
        mCourseDetailsHomeworkAdapter.setOnItemClickListener(this)
        Utils.setEmptyView(
            activity,
            recyclerView,
            mCourseDetailsHomeworkAdapter,
            R.layout.layout_course_details_homewk_empty
        )
        recyclerView.adapter = mCourseDetailsHomeworkAdapter
    }

    override fun initData() {
        mPresenter?.getHomeWorkList(courseId)
    }

    /**
     * Requesting on every resume refreshes the list when the user comes back from the details
     * screen.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.getHomeWorkList(courseId)
    }

    private var courseId: Long = 0

    override fun setBundle(bundle: Bundle?) {
        // Bundle.getLong already returns 0 for a missing key, so the fallback only matters for a
        // null bundle.
        courseId = bundle?.getLong("courseId") ?: 0L
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.network_is_not_connected))
            return
        }
        // A true result from AntiShake.clickCheck makes this tap do nothing, checked only after
        // the network test passes.
        if (AntiShake.clickCheck(mCourseDetailsHomeworkAdapter)) {
            return
        }
        // position indexes the same list the adapter displays, so it maps straight to the tapped
        // bean.
        val homeWorkBean = mHomeWorkListBean[position]
        // The details screen gets type 1 plus the bean's fields; note that answerId travels under
        // the key homeworkAnswerId.
        startActivity(
            Intent(
                activity,
                HomeworkDetailsActivity::class.java
            ).putExtra("type", 1)
                .putExtra("homeworkId", homeWorkBean.homeworkId)
                .putExtra("homeworkName", homeWorkBean.homeworkName)
                .putExtra("homeworkDetail", homeWorkBean.homeworkDetail)
                .putExtra("answerState", homeWorkBean.answerState)
                .putExtra("homeworkAnswerId", homeWorkBean.answerId)
                .putExtra("attach", homeWorkBean.attach)
        )
    }

}
