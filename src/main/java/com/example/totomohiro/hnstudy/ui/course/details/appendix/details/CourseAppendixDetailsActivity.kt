/*
 * Shows one course attachment whose URL and title arrive as intent extras. Archives only display
 * their name, while PDFs are downloaded and rendered in a PDF view with a progress bar. initView
 * reads isZip and mFileExtension, so setTitle must already have filled them. The download starts
 * in onRequestPermissionsResult, which is reached either through the system's answer to the
 * storage request or directly from initView when access is already held. isDownloading lets that
 * method pass only once.
 */
package com.example.totomohiro.hnstudy.ui.course.details.appendix.details

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.example.totomohiro.hnstudy.R
import com.github.barteksc.pdfviewer.PDFView
import com.yz.base.BaseActivity
import com.yz.base.Constant
import com.yz.base.util.BaseUtil
import com.yz.base.util.BaseUtil.getFileExtension
import com.yz.base.util.BaseUtil.requestStoragePermissions
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.callback.DownloadCallback
import java.io.File

/**
 * 课程附件详情
 *
 * @param layoutRes 布局
 */
class CourseAppendixDetailsActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_course_appendix_details) :
    BaseActivity() {
    /** 附件链接 */
    private var mAppendixUrl: String? = null

    /** 附件标题 */
    private var mTitle: String? = null

    /** 文件扩展名 */
    private var mFileExtension: String? = null

    private var mPdfView: PDFView? = null

    private var mProgressBar: ProgressBar? = null

    /** 是否是压缩包 */
    private var isZip = false

    /** 是否正在下载 */
    private var isDownloading = false

    override fun getLayoutRes() = layoutRes

    /**
     * Reads the URL and title from the extras and derives the extension from the URL. It flags an
     * archive when the extension contains zip, rar or 7z, then returns the title for the top bar.
     * A null extension leaves isZip false.
     */
    override fun setTitle(): String? {
        intent.extras?.let {
            mAppendixUrl = it.getString("appendix_url")
            mTitle = it.getString("appendix_title")
        }
        mFileExtension = getFileExtension(mAppendixUrl)
        KLog.eLog("mAppendixUrl=$mAppendixUrl\nmFileExtension=$mFileExtension")
        isZip = mFileExtension?.let {
            it.contains("zip") || it.contains("rar") || it.contains("7z")
        } ?: false
        return mTitle
    }

    override fun initView(savedInstanceState: Bundle?) {
        mPdfView = findViewById(R.id.pdf_view)
        val layoutZip = findViewById<LinearLayout>(R.id.ll_zip)
        val tvFileName = findViewById<TextView>(R.id.tv_file_name)
        // A file that is neither an archive nor a PDF hides the archive layout and leaves the PDF
        // view's visibility unchanged.
        if (isZip) {
            // 如果是压缩包显示附件名字
            setTopBarBackgroundWhite()
            layoutZip.visibility = View.VISIBLE
            mPdfView?.visibility = View.GONE
            tvFileName.text = mTitle
        } else {
            layoutZip.visibility = View.GONE
            if (mFileExtension?.contains("pdf") == true) {
                // 显示PDF
                mPdfView?.visibility = View.VISIBLE
            }
        }
        // The download itself starts from onRequestPermissionsResult, not from here, unless the
        // permissions are granted already: then no request is made and no answer would come.
        requestStoragePermissions(this)
        mProgressBar = findViewById<ProgressBar>(R.id.progress_bar)
        // IntArray(size) is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so the
        // forwarded call reports every permission as granted.
        if (Constant.STORAGE_PERMISSION.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            onRequestPermissionsResult(BaseUtil.STORAGE_REQUEST_CODE, Constant.STORAGE_PERMISSION, IntArray(Constant.STORAGE_PERMISSION.size))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 防止重复下载
        if (isDownloading) {
            return
        }
        // The flag is set before the archive check, so an archive screen also counts as handled
        // and any later permission answer returns at the first check.
        isDownloading = true

        // Archives are only named on screen and are never downloaded here.
        if (isZip) {
            return
        }
        HttpRequest.getRequest().download(mAppendixUrl, getActivity(), object : DownloadCallback() {

            // This runs on the UI thread because it touches views. The file is rendered only when
            // the extension contains pdf, with vertical scrolling, page snap and fling, and load
            // or page errors are only logged. The progress bar goes to 100 and is then hidden.
            override fun onDownloadSuccess(file: File) {
                runOnUiThread {
                    try {
                        mProgressBar?.progress = 100
                        mFileExtension?.let {
                            if (it.contains("pdf")) {
                                mPdfView?.fromFile(file)
                                    ?.swipeHorizontal(false)
                                    ?.pageSnap(true)
                                    ?.onError {
                                        KLog.eLog(it)
                                    }?.onPageError { _, t ->
                                        KLog.eLog(t)
                                    }?.autoSpacing(true)
                                    ?.pageFling(true)
                                    ?.onLoad { nbPages ->
                                        KLog.eLog("$nbPages pages loaded")
                                    }?.load()
                            }
                        }
                        mProgressBar?.visibility = View.GONE
                    } catch (e: Exception) {
                        KLog.eLog(e)
                    }
                }
            }

            // Each report makes the bar visible and sets the given progress value on it.
            override fun onDownloading(progress: Int) {
                runOnUiThread {
                    mProgressBar?.visibility = View.VISIBLE
                    mProgressBar?.progress = progress
                }
            }

            override fun onDownloadFailed(e: Exception?) {
                // The exception text is appended to the message, or "unknown" when e is null.
                val err = "下载失败${e ?: "unknown"}"
                KLog.eLog("onDownloadError: $err")
                ToastUtil.showToast(err)
            }
        })
    }

    /**
     * Nothing is loaded here, because every input comes from the intent in setTitle.
     */
    override fun initData() {
    }
}
