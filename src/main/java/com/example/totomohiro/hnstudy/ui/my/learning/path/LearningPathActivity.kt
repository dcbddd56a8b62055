/*
 * Lists the student's learning path and opens course details when a row is tapped. BaseActivity
 * supplies the layout and title through the overrides. initView wires the RecyclerView, adapter,
 * empty view and click handler. initData posts a single request whose list replaces the adapter
 * data. Keeping the adapter in a field lets the click handler and the reply share one data list.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.path

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.BaseActivity
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.callback.HttpCallback
import com.yz.net.config.Urls
import org.json.JSONObject

/**
 * 学习路径: the courses of the student's learning path in order; a course opens its details.
 */
class LearningPathActivity : BaseActivity() {

    private val adapter = object : BaseQuickAdapter<Course, BaseViewHolder>(R.layout.item_learning_path) {
        override fun convert(holder: BaseViewHolder, item: Course) {
            // The title falls back to courseTitle when courseName is null; the second line shows
            // begin_month.
            holder.setText(R.id.tv_title, item.courseName ?: item.courseTitle)
                .setText(R.id.tv_content, item.begin_month)
        }
    }

    override fun getLayoutRes() = R.layout.activity_learning_path

    override fun setTitle() = getString(R.string.learning_path)

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Utils.setEmptyView receives the same adapter and RecyclerView that were attached just
        // above.
        Utils.setEmptyView(this, recyclerView, adapter)
        adapter.setOnItemClickListener { _, _, position ->
            val course = adapter.data[position]
            // The title extra uses courseName alone, without the courseTitle fallback the row
            // shows.
            startActivity(
                bundleOf(
                    "courseId" to course.courseId,
                    "courseSource" to course.courseSource,
                    "title" to course.courseName,
                    "courseCoverUrl" to course.courseCoverUrl
                ), CourseDetailsActivity::class.java
            )
        }
    }

    override fun initData() {
        // The request sends an empty JSON body. On success, the reply's list becomes the adapter's
        // data, replacing anything shown before.
        HttpRequest.request.postJson(Urls.LEARN_PATH, JSONObject(), object : HttpCallback<MutableList<Course>>() {
            override fun onSuccess(result: Result<MutableList<Course>>) {
                adapter.setNewInstance(result.data)
            }

            override fun onError(result: Result<MutableList<Course>>) {
                // On failure, only a toast is shown and the list keeps its previous contents.
                ToastUtil.showToast(result.message)
            }
        })
    }
}
