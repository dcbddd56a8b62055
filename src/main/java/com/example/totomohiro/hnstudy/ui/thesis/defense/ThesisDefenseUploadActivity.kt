/*
 * Lets a student upload the thesis document for one thesis-defense stage and then records it
 * through the presenter. getBundle reads the user id, the current and target stages and the rating
 * status from the launching Intent. initData then asks the presenter for the stage's description
 * HTML, which goes into the WebView, and for the existing stage record, and it asks for storage
 * permissions. A tap on upload may first go to the information-confirmation screen (stage 3 only),
 * then through the permission checks, then to a document picker. The picked file is copied
 * internally and uploaded, and the upload's success callback builds a ThesisDefense record for the
 * presenter to insert. The single progress dialog is shown before each presenter request and
 * dismissed in its callbacks.
 */
package com.example.totomohiro.hnstudy.ui.thesis.defense

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.Constant
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.file.picker.models.DocumentFilePickerConfig
import com.yz.file.picker.ui.FilePicker
import com.yz.file.picker.utilities.extentions.copyFileToInternalStorage
import com.yz.net.HttpRequest
import com.yz.net.bean.BusinessPics
import com.yz.net.bean.thesisDefense.ThesisDefense
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.Student

import java.io.File
import java.util.Objects

/**
 *描述：论文答辩  单个阶段论文上传
 */
class ThesisDefenseUploadActivity(@LayoutRes private val layoutRes: Int = R.layout.activity_thesis_defense_upload) :
    BaseMVPActivity<ThesisDefenseContract.View, ThesisDefensePresenter>(),
    ThesisDefenseContract.View, View.OnClickListener {

    private var mTvUpload: TextView? = null
    private var mTvMyFile: TextView? = null
    private var mWebView: WebView? = null
    private var mDialog: ProgressLoadingDialog? = null
    /**
     * Counts failed uploads for the life of the activity; it is never reset, so the error toast
     * keeps appearing once the count passes 3.
     */
    private var errorCount = 0

    /**
     * User id from the launching Intent; it is sent with every inserted record and passed on to
     * the confirmation screen.
     */
    private var xyUserId: Long = 0

    /**
     * 当前审核阶段
     */
    private var currentStage = 0

    /**
     * 是否已完成信息确认，0：未确认，1已确认
     */
    private var commitInformation = 0

    /**
     * 该阶段上传的论文地址
     */
    private var thesisUrl: String? = null

    /**
     * 该阶段上传的论文文件名
     */
    private var thesisFileName: String? = null


    /**
     * 毕业论文地址
     */
    private var thesisReport: String? = null

    /**
     * 毕业论文文件名
     */
    private var thesisReportFileName: String? = null

    /**
     * Name of the most recently picked file; it only becomes thesisFileName once the upload
     * succeeds.
     */
    private var fileName: String? = null
    /**
     * Copied into thesisReportFileName when an upload succeeds for stage 3 with isReport set.
     */
    private var reportFileName: String? = null
    /**
     * 0 labels the button "upload", and any other value labels it "re-upload".
     */
    private var ratingStatus = 0
    /**
     * The stage this page shows and uploads for, which can differ from currentStage.
     */
    private var stage = 0

    /**
     * Main-looper handler, so the delayed selectFile call runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun myThesisDefenseStageError(message: String, stage: Int) {
    }

    /**
     * Overwrites the Intent-supplied state with the server's record for this stage. Any exception
     * is only logged, so the fields read so far keep their new values and the rest keep their old
     * ones.
     */
    override fun myThesisDefenseStageSuccess(data: ThesisDefense, stage: Int) {
        try {
            commitInformation = data.isCommitInformation
            ratingStatus = data.ratingStatus
            mTvUpload?.setText(if (ratingStatus == 0) R.string.upload_file else R.string.re_upload)
            thesisFileName = data.thesisFileName
            thesisUrl = data.thesisUrl
            mTvMyFile?.text = thesisFileName

        } catch (ex: Exception) {
            KLog.eLog(ex)
        }
    }

    /**
     * 上传文件成功，调用插入论文答辩记录接口
     */
    override fun upLoadFileSuccess(data: String, isReport: Boolean) {
        // The dialog is dismissed here and shown again at the end, so it stays up across the
        // insert request.
        mDialog?.dismiss()
        val thesisDefense = ThesisDefense()
        thesisDefense.userId = xyUserId
        thesisDefense.stage = stage
        // Only a stage-3 report upload takes this branch; all other uploads replace the stage's
        // thesis file.
        if (stage == 3 && isReport) {
            // Same rule as the other branch: a fixed CDN prefix plus the path returned by the
            // upload.
            thesisReport = "https://cdn.studyapp.example/$data"
            thesisDefense.thesisReport = thesisReport
            thesisReportFileName = reportFileName
            thesisDefense.thesisReportFileName = thesisReportFileName
        } else {
            //这里手动拼接cdn域名+oss接口返回的文件路径
            thesisUrl = "https://cdn.studyapp.example/$data"
            thesisFileName = fileName
            mTvMyFile?.text = thesisFileName
        }
        // In the report branch thesisUrl and thesisFileName keep their previously loaded values,
        // so the record carries both the thesis and the report.
        thesisDefense.thesisUrl = thesisUrl
        thesisDefense.thesisFileName = thesisFileName
        //如果当前正在进行的论文答辩阶段小于即将上传的阶段，则标记跳过
        if (currentStage < stage) thesisDefense.skip = 2
        // Example: with currentStage 1 and stage 3, skip is set to 2; with equal stages, skip is
        // left at its default.
        mPresenter?.insertThesisDefense(thesisDefense)
        mDialog?.show()
    }

    override fun upLoadFileError(message: String, isReport: Boolean) {
        mDialog?.dismiss()
        // On Android 11+ without all-files access, every failure sends the user to the settings
        // screen for that access.
        getNeedExternalStorageManagerPermission()
        // The pre-increment makes the 4th failure and each later one show the toast; the first
        // three are silent apart from the settings prompt.
        if (++errorCount > 3) {
            ToastUtil.showToast(getString(R.string.thesis_defense_upload_error_msg))
        }
    }

    override fun insertThesisDefenseSuccess() {
        mDialog?.dismiss()
    }

    override fun insertThesisDefenseError(message: String) {
        mDialog?.dismiss()
    }

    override fun getBusinessPicsInfoSuccess(data: BusinessPics) {
        // Renders the businessDetail HTML from the description request into the WebView.
        BaseUtil.loadDataWithBaseURLAddHead(mWebView, data.businessDetail)
    }

    override fun commitInformationSuccess() {
    }

    override fun commitInformationError(message: String) {
    }

    override fun getThesisDefenseInfoSuccess(data: ThesisDefense) {
    }

    override fun getThesisDefenseInfoError(message: String) {
    }

    override fun getThesisDefenseStudentInfoSuccess(data: ThesisDefenseStudentInfo) {
    }

    override fun getThesisDefenseStudentInfoError() {
    }

    override fun getStudentInfoSuccess(data: Student) {
    }

    override fun getStudentInfoError(message: String) {
    }

    override fun getBusinessPicsInfoError(message: String) {
    }

    override fun setTitle(): String {
        // If the presenter is null, the title falls back to just the "阶段" suffix.
        val stageTitle = mPresenter?.convertStage2String(stage) ?: ""
        return "${stageTitle}阶段"
    }

    override fun initView(savedInstanceState: Bundle?) {
        this.setTopBarBackgroundWhite()
        mWebView = findViewById(R.id.web_view)
        mTvMyFile = findViewById(R.id.tv_my_file)
        mTvUpload = findViewById(R.id.tv_upload)
        Utils.setLoadDataWebViewSetting(mWebView, activity)
        mTvUpload?.setOnClickListener(this)
        // Shows the label for the Intent's ratingStatus; myThesisDefenseStageSuccess relabels the
        // button once the server record arrives.
        mTvUpload?.setText(if (ratingStatus == 0) R.string.upload_file else R.string.re_upload)
        mTvMyFile?.setOnClickListener(this)
        // One dialog instance is reused by every request on this screen.
        mDialog = ProgressLoadingDialog(activity)
    }

    override fun initData() {
        // Both requests are keyed by the page's stage, so their callbacks fill the WebView and the
        // file fields for that stage only.
        mPresenter?.getBusinessPicsInfo(stage)
        mPresenter?.myThesisDefenseStage(stage)
        BaseUtil.requestStoragePermissions(this)
        getNeedExternalStorageManagerPermission()
    }


    override fun getBundle(intent: Intent) {
        // A missing extra or missing extras bundle gives 0 for every field.
        xyUserId = intent.extras?.getLong("xyUserId", 0) ?: 0
        currentStage = intent.extras?.getInt("currentStage", 0) ?: 0
        stage = intent.extras?.getInt("stage", 0) ?: 0
        ratingStatus = intent.extras?.getInt("ratingStatus", 0) ?: 0
    }

    override fun onClick(v: View) {
        // Repeated taps on the same view within the AntiShake window are ignored.
        if (AntiShake.clickCheck(v.id)) return
        when (v.id) {
            R.id.tv_upload -> {
                if (stage == 3) {
                    //如果是阶段三需要先进行信息确认
                    if (commitInformation == 0) {
                        val intent =
                            Intent(activity, ThesisDefenseCommitInformationActivity::class.java)
                                .putExtras(
                                    bundleOf(
                                        "stage" to stage,
                                        "currentStage" to currentStage,
                                        "xyUserId" to xyUserId
                                    )
                                )
                        commitInformationActivityResultLauncher.launch(intent)
                    } else {
                        selectFile()
                    }
                } else {
                    selectFile()
                }

            }
            R.id.tv_my_file -> {
                // Downloading is possible only after a URL has been loaded from the server or set
                // by a successful upload.
                if (thesisUrl != null && thesisUrl!!.isNotEmpty()) {
                    HttpRequest.request.download(thesisUrl, activity, null)
                }
            }
            else -> {}
        }
    }

    /**
     * 选择文件
     */
    private fun selectFile() {
        // On Android 11+ the picker opens whenever WRITE_EXTERNAL_STORAGE is not reported as
        // denied; older versions require it to be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_DENIED
            ) {
                launchFileSelect()
            } else {
                // The permission request waits for the user to press the dialog's right button. It
                // asks for Constant.R_STORAGE_PERMISSION and also opens the all-files settings
                // screen.
                WarnDialog(
                    activity, "我们将向您申请打开\n读写设备上的照片及文件权限\n以用来将您的论文文件上传并提交审核。"
                ).rightListener(object : WarnDialog.OnDialogSureClickListener {
                    override fun onDialogRightClick() {
                        try {
                            ActivityCompat.requestPermissions(
                                activity,
                                Constant.R_STORAGE_PERMISSION,
                                BaseUtil.STORAGE_REQUEST_CODE
                            )
                            getNeedExternalStorageManagerPermission()
                        } catch (ex: Exception) {
                            KLog.eLog(ex)
                        }
                    }
                }).show()
            }
        } else {
//Android 10或其以下，使用WRITE_EXTERNAL_STORAGE权限判断
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                launchFileSelect()
            } else {
                WarnDialog(
                    activity, "我们将向您申请打开\n读写设备上的照片及文件权限\n以用来将您的论文文件上传并提交审核。"
                ).rightListener(object : WarnDialog.OnDialogSureClickListener {
                    override fun onDialogRightClick() {
                        try {
                            ActivityCompat.requestPermissions(
                                activity,
                                Constant.STORAGE_PERMISSION,
                                BaseUtil.STORAGE_REQUEST_CODE
                            )
                            getNeedExternalStorageManagerPermission()
                        } catch (ex: Exception) {
                            KLog.eLog(ex)
                        }
                    }
                }).show()
            }

        }
    }

    /**
     * 打开文件管理器
     */
    private fun launchFileSelect() {
        try {
            // Opens the picker limited to Constant.wordAndPdfMimeTypes; the chosen file comes back
            // to selectFileActivityResultLauncher.
            selectFileActivityResultLauncher.launch(
                FilePicker.Builder(activity).pickDocumentFileBuild(
                    DocumentFilePickerConfig(
                        null,
                        "选择文件",
                        false,
                        1,
                        Constant.wordAndPdfMimeTypes,
                        null,
                        null,
                        null,
                        null
                    )
                )
            )
        } catch (ex: Exception) {
            KLog.eLog(ex)
            // If the picker cannot be launched, storage permissions are requested again.
            BaseUtil.requestStoragePermissions(this)
        }
    }

    /**
     * 打开选取文件之后返回结果，复制到内部存储后上传
     */
    private val selectFileActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            try {
                // A cancelled picker, or any result other than OK, is ignored without feedback.
                if (result != null && result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (data != null) {
                        val uri = data.data
                        if (uri != null) {
                            // The picker may supply a real path under "FILE_PATH"; without it,
                            // only the internal copy can be uploaded.
                            val filePath = data.getStringExtra("FILE_PATH")
                            KLog.dLog("File Uri := \n $data")
                            KLog.eLog("filePath := \n $filePath")
                            if (filePath != null) {
                                val file = File(filePath)
                                KLog.eLog("Can Read:" + file.canRead() + " can Write:" + file.canWrite())
                                // The name comes from the original path, but the internal copy is
                                // uploaded when copying worked, and the original file is used
                                // otherwise.
                                fileName = file.name
                                val mFilePath = copyFileToInternalStorage(uri)
                                KLog.eLog("copyFileToInternalStorage:=$mFilePath")
                                mPresenter?.upLoadFile(
                                    if (mFilePath.isNullOrEmpty()) file else File(mFilePath),
                                    false
                                )
                                mDialog?.show()

                            } else {
                                KLog.eLog("filePath==null")
                                val mFilePath = copyFileToInternalStorage(uri)
                                KLog.eLog("copyFileToInternalStorage:=$mFilePath")
                                // With neither a path extra nor a copy, nothing is uploaded and no
                                // dialog is shown. The copy keeps the document's name.
                                if (!mFilePath.isNullOrEmpty()) {
                                    fileName = File(mFilePath).name
                                    mPresenter?.upLoadFile(File(mFilePath), false)
                                    mDialog?.show()
                                }
                            }
                        } else {
                            KLog.eLog("uri==null")
                        }
                        // If the result has no extras this throws, and the catch below then shows
                        // the path-failure toast and the settings prompt, even after an upload has
                        // started.
                        KLog.eLog(Objects.requireNonNull(data.extras).toString())

                    } else {
                        KLog.eLog("data==null")
                    }
                    KLog.eLog(result.toString())
                }
            } catch (ex: Exception) {
                KLog.eLog(ex)
                // Any exception while reading the result ends here, so the user gets a toast and,
                // on Android 11+, the all-files-access prompt.
                ToastUtil.showToast("获取文件路径失败")
                getNeedExternalStorageManagerPermission()
            }

        }
    /**
     * Receives the confirmation screen's result; only RESULT_OK moves the flow on to file
     * selection.
     */
    private val commitInformationActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            try {
                if (result != null && result.resultCode == Activity.RESULT_OK) {
                    ToastUtil.showToast("提交成功!")
                    // Set locally so that the next selectFile call and later taps skip the
                    // confirmation screen without reloading the record.
                    commitInformation = 1
                    //信息提交成功后，延时跳转到文件管理器
                    mHandler.postDelayed({ selectFile() }, 1000)

                }
            } catch (ex: Exception) {
                KLog.eLog(ex)
            }
        }


    /**
     * Does nothing below Android 11 or when all-files access is already granted; any exception is
     * only logged.
     */
    private fun getNeedExternalStorageManagerPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    // 提示用户手动开启管理所有文件的权限
                    ToastUtil.showToast(
                        BaseUtil.getResString(
                            R.string.external_storage_permission_msg,
                            getString(com.yz.base.R.string.app_name)
                        )
                    )
                    // Launches the system settings screen for all-files access by its action
                    // string, with no result callback.
                    startActivity(Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"))
                }
            }
        } catch (ex: Exception) {
            KLog.eLog(ex)
        }
    }

}
