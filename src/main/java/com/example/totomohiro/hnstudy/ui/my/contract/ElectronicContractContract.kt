/*
 * Declares the contract-download exchange. The presenter downloads from a possibly null address
 * and needs an activity. The view gets a file path and a progress value, or an error message.
 */
package com.example.totomohiro.hnstudy.ui.my.contract

import androidx.appcompat.app.AppCompatActivity
import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView

class ElectronicContractContract {

    interface View : BaseView {
        fun onDownloadError(message: String)
        fun onDownloadSuccess(filePath: String?, progress: Int)
    }

    interface Presenter : BasePresenter<View> {
        fun downloadContract(contractPdf: String?, activity: AppCompatActivity)
    }
}
