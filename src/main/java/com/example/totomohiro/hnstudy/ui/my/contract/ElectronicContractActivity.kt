/*
 * Downloads a contract PDF whose address comes from the intent, renders it in a PDFView and offers
 * a signature action when the contract is unsigned. initView checks storage permission and starts
 * the download at once if the check passes. Otherwise it shows a warning dialog whose confirm
 * button requests the permission, and onRequestPermissionsResult then starts the download.
 * isDownloading keeps a second download from starting. The presenter reports through
 * onDownloadSuccess, which loads the file only once a path arrives with progress 100.
 */
package com.example.totomohiro.hnstudy.ui.my.contract

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.autograph.AutographActivity
import com.github.barteksc.pdfviewer.PDFView
import com.yz.base.Constant
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import java.io.File

class ElectronicContractActivity(
    private val layoutRes: Int = R.layout.activity_electronic_contract
) : BaseMVPActivity<ElectronicContractContract.View, ElectronicContractPresenter>(), View.OnClickListener,
    ElectronicContractContract.View {
    private var mPdfView: PDFView? = null
    /**
     * Filled by getBundle from the intent; a missing extra becomes an empty string before it is
     * handed to the presenter.
     */
    private var contractPdf: String? = null
    /**
     * 0 means unsigned and is also the value when the isSign extra is absent.
     */
    private var mIsSign = 0
    /**
     * Set right after each downloadContract call, so onRequestPermissionsResult can tell whether
     * initView already started a download.
     */
    private var isDownloading = false

    override fun setTitle(): String = this.getString(R.string.electronic_contract)

    override fun getLayoutRes(): Int = layoutRes

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        mPdfView = findViewById(R.id.pdf_view)

        // The two branches request different permission sets, Constant.R_STORAGE_PERMISSION on API
        // 30 and above and Constant.STORAGE_PERMISSION below. They also differ in the check: this
        // one proceeds unless the result is PERMISSION_DENIED, the other only on
        // PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val hasPermission = ContextCompat.checkSelfPermission(
                getActivity(),
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            if (hasPermission != PackageManager.PERMISSION_DENIED) {
                getMPresenter()?.downloadContract(contractPdf, getActivity())
                isDownloading = true
            } else {
                // The download is not started here; it waits for onRequestPermissionsResult after
                // the user confirms and the system dialog returns.
                WarnDialog(getActivity(),
                    "我们将向您申请打开\n读写设备上的照片及文件权限\n以使用 签署电子合同功能\n可保存签署电子合同时的签名照片等")
                    .rightListener(object : WarnDialog.OnDialogSureClickListener {
                        override fun onDialogRightClick() {
                            try {
                                ActivityCompat.requestPermissions(
                                    getActivity(),
                                    Constant.R_STORAGE_PERMISSION,
                                    BaseUtil.STORAGE_REQUEST_CODE
                                )
                            } catch (e: Exception) {
                                // A failed request is only logged, which leaves isDownloading
                                // false and no download running.
                                KLog.eLog(e)
                            }
                        }
                    }).show()
            }
        } else {
            val hasPermission = ContextCompat.checkSelfPermission(
                getActivity(),
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                getMPresenter()?.downloadContract(contractPdf, getActivity())
                isDownloading = true
            } else {
                WarnDialog(getActivity(),
                    "我们将向您申请打开\n读写设备上的照片及文件权限\n以使用 签署电子合同功能\n可保存签署电子合同时的签名照片等")
                    .rightListener(object : WarnDialog.OnDialogSureClickListener {
                        override fun onDialogRightClick() {
                            try {
                                ActivityCompat.requestPermissions(
                                    getActivity(),
                                    Constant.STORAGE_PERMISSION,
                                    BaseUtil.STORAGE_REQUEST_CODE
                                )
                            } catch (e: Exception) {
                                KLog.eLog(e)
                            }
                        }
                    }).show()
            }
        }

        // Adds the top-bar signature button only for unsigned contracts; its click arrives in
        // onClick below.
        if (mIsSign == 0) {
            topBarView.setTopBarTvRightClick(this.getString(R.string.signature), this)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.yz.base.R.id.tv_top_bar_right -> {
                // Opens AutographActivity with type 3 and finishes this screen, so leaving the
                // signature screen does not return to this viewer.
                startActivity(Intent(getActivity(), AutographActivity::class.java).putExtra("type", 3))
                finish()
            }
        }
    }

    override fun getBundle(intent: Intent) {
        val bundle = intent.extras
        contractPdf = bundle?.getString("contractPdf") ?: ""
        mIsSign = bundle?.getInt("isSign", 0) ?: 0
    }

    override fun onDownloadError(message: String) {
        KLog.eLog("onDownloadError: $message")
        ToastUtil.showToast(message)
    }

    override fun onDownloadSuccess(filePath: String?, progress: Int) {
        // Progress callbacks carry a null path, so a call such as (null, 40) returns here; only
        // the final (path, 100) call goes on to load the file.
        if (filePath.isNullOrEmpty() || progress != 100) return
        // Loading is posted to the UI thread so the view is touched only there, whichever thread
        // the download callback runs on.
        runOnUiThread {
            try {
                // Vertical scrolling with per-page snap and fling; load and page errors are
                // logged, not shown to the user.
                mPdfView?.fromFile(File(filePath))
                    ?.swipeHorizontal(false)
                    ?.pageSnap(true)
                    ?.onError { KLog.eLog(it) }
                    ?.onPageError { _, t -> KLog.eLog(t) }
                    ?.autoSpacing(true)
                    ?.pageFling(true)
                    ?.onLoad { KLog.eLog("$it pages loaded") }
                    ?.load()
            } catch (e: Exception) {
                KLog.eLog(e)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Skips the call when initView already started a download, so granting after an earlier
        // start does not download the file twice.
        if (isDownloading) return
        getMPresenter()?.downloadContract(contractPdf, getActivity())
        isDownloading = true
    }
}
