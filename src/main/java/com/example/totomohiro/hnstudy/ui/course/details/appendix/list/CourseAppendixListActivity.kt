/*
 * Lists a course's attachments, parsed from a comma-separated "attach" extra, and opens each one
 * according to its file extension. Office documents open in a web view through an online viewer
 * and images open in the image viewer. PDFs and archives go to CourseAppendixDetailsActivity, and
 * anything else is downloaded directly. The adapter is given mData itself, so the entries initData
 * adds are the same list the adapter reads.
 */
package com.example.totomohiro.hnstudy.ui.course.details.appendix.list

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.CourseAppendixListAdapter
import com.example.totomohiro.hnstudy.ui.course.details.appendix.details.CourseAppendixDetailsActivity
import com.example.totomohiro.hnstudy.ui.image.ShowImageActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.yz.base.BaseActivity
import com.yz.base.util.BaseUtil.getFileExtension
import com.yz.base.util.BaseUtil.requestStoragePermissions
import com.yz.base.util.click.AntiShake
import com.yz.net.HttpRequest

/**
 * 课程附件列表
 *
 * @param layoutRes 布局
 */
class CourseAppendixListActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_course_appendix_list) :
    BaseActivity(), OnItemClickListener {
    /** 数据 */
    private val mData: MutableList<String> = mutableListOf()

    override fun getLayoutRes() = layoutRes

    override fun setTitle() = "课程附件"

    override fun initView(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(getActivity())
        val adapter = CourseAppendixListAdapter(mData)
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter
        requestStoragePermissions(this)
    }

    /**
     * A string with no comma becomes one entry. With commas it is split and trailing empty parts
     * are dropped, e.g. "a.pdf,b.zip," gives [a.pdf, b.zip] and ",," gives nothing. Empty parts in
     * the middle are kept.
     */
    override fun initData() {
        intent.extras?.getString("attach")?.let {
            if (it.isNotEmpty()) {
                if (it.contains(",")) {
                    val array = it.split(",")
                    // 去掉末尾的空项
                    val lastIndex = array.indexOfLast { e -> e.isNotEmpty() }
                    if (lastIndex >= 0) {
                        mData += array.take(lastIndex + 1)
                    }
                } else {
                    mData += it
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Returns early whenever AntiShake.clickCheck reports true for this adapter.
        if (AntiShake.clickCheck(adapter)) {
            return
        }
        val url = mData[position]
        // Titles are numbered from 1, so position 0 gives 附件1.
        val title = "附件${position + 1}"
        // This is an exact match on what getFileExtension returns, and any value not listed,
        // including null, falls through to else.
        when (getFileExtension(url)) {
            "doc", "docx", "xls", "xlsx", "ppt", "pptx" -> {
                // 跳转到网页预览
                startActivity(
                    bundleOf(
                        "url" to "http://view.officeapps.live.com/op/view.aspx?src=" + "https://cdn.demo-school.example/" + url,
                        "title" to title
                    ),
                    WebViewActivity::class.java
                )
            }

            "png", "jpg", "gif", "jpeg" -> {
                // 显示图片
                with("https://cdn.demo-school.example/" + url) {
                    // The image viewer gets a one-element list holding the same URL, as the ArrayList it reads.
                    startActivity(
                        bundleOf(
                            "url" to this, "urlList" to arrayListOf(this)
                        ),
                        ShowImageActivity::class.java
                    )
                }
            }

            "pdf", "rar", "zip", "7z" -> {
                // 跳转到附件详情
                startActivity(
                    bundleOf(
                        "appendix_url" to url,
                        "appendix_title" to title,
                    ),
                    CourseAppendixDetailsActivity::class.java
                )
            }

            else -> {
                // Other types are downloaded using the raw path with no host prefix and no
                // callback, so neither progress nor the result is shown here.
                HttpRequest.getRequest().download(url, getActivity(), null)
            }
        }
    }
}
