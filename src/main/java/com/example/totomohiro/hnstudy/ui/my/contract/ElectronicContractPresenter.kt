/*
 * Wraps one HttpRequest download of the contract address and maps its three callbacks onto the
 * view. Each progress step calls onDownloadSuccess with a null path. The finished file calls it
 * with its absolute path and 100. A failure calls onDownloadError with a fixed prefix plus the
 * exception text, or "unknown" when there is no exception.
 */
package com.example.totomohiro.hnstudy.ui.my.contract

import androidx.appcompat.app.AppCompatActivity
import com.yz.base.mvp.BasePresenterImpl
import com.yz.net.HttpRequest
import com.yz.net.callback.DownloadCallback
import java.io.File

class ElectronicContractPresenter : BasePresenterImpl<ElectronicContractContract.View>(),
    ElectronicContractContract.Presenter {

    override fun downloadContract(contractPdf: String?, activity: AppCompatActivity) {
        HttpRequest.getRequest().download(contractPdf, activity,
            object : DownloadCallback() {
                override fun onDownloading(progress: Int) {
                    mView?.onDownloadSuccess(null, progress)
                }

                override fun onDownloadSuccess(file: File) {
                    mView?.onDownloadSuccess(file.absolutePath, 100)
                }

                override fun onDownloadFailed(e: java.lang.Exception?) {
                    mView?.onDownloadError("下载失败" + (e?.toString() ?: "unknown"))
                }

            })
    }
}
