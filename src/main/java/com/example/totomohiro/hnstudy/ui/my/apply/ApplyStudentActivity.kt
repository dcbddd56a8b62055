/*
 * Drives the student-information hub screen. On load it asks the presenter for the current student
 * record, and each tapped row opens an input screen. The presenter callbacks set studentId and
 * ifEntry, and ifEntry gates every optional section apart from personal info and the declaration.
 * When the record has an ID card but no declarant, showAgreeDialog offers the signing dialog once
 * storage permission is present, or first shows a rationale dialog that requests it. Signature
 * images returned through onActivityResult, and a granted permission result, both run
 * showAgreeDialog again.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.declare.IDeclareActivity
import com.example.totomohiro.hnstudy.ui.my.apply.educationModel.InputEducationInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel.InputHonorInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel.InputLanguageInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputPersonalInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputPersonalOtherInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.trainingCertModel.InputTrainingCertInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel.InputWorkInfoActivity
import com.yz.base.Constant
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.user.Student

/**
 * Because the only constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, which is the form the system uses to create an activity.
 */
class ApplyStudentActivity(private val layoutRes:Int = R.layout.activity_apply_student):BaseMVPActivity<ApplyStudentContract.View,ApplyStudentPresenter>(),
    ApplyStudentContract.View,View.OnClickListener {
    /**
     * Stays empty until getStudentInfoSuccess gets a non-null record, so any screen opened before
     * that receives an empty "studentId" extra.
     */
    private var studentId = ""
    /**
     * Becomes true only when the loaded record has a non-empty idCard. It resets to false on an
     * empty idCard or a request error, and a null record leaves it unchanged.
     */
    private var ifEntry = false
    override fun getLayoutRes(): Int {
        return layoutRes
    }

    /**
     * Nothing is read from the starting intent; the student comes from the presenter request
     * instead.
     */
    override fun getBundle(intent: Intent) {
    }

    override fun setTitle(): String {
        return getString(R.string.student_information)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_personal_information).setOnClickListener(this)
        findViewById<View>(R.id.tv_other_information_optional).setOnClickListener(this)
        findViewById<View>(R.id.tv_graphic_data_optional).setOnClickListener(this)
        findViewById<View>(R.id.tv_educational_background_optional).setOnClickListener(this)
        findViewById<View>(R.id.tv_work_experience_optional).setOnClickListener(this)
        findViewById<View>(R.id.tv_foreign_language_proficiency_optional).setOnClickListener(this)
        findViewById<View>(R.id.tv_honors_won_optional).setOnClickListener(this)
        findViewById<View>(R.id.tv_training_certification_optional).setOnClickListener(this)
        findViewById<View>(R.id.tv_i_declare).setOnClickListener(this)
    }

    override fun initData() {
        // Results come back asynchronously through getStudentInfoSuccess or getStudentInfoError,
        // so ifEntry keeps its false default while the request is in flight.
        mPresenter?.getStudentInfo()
    }

    override fun onClick(view: View) {
        // Repeated taps are filtered before the network check, so a suppressed tap shows no toast.
        if (AntiShake.clickCheck(view.id)){
            return
        }
        // Every row needs a network connection, even though the check happens before the screen is
        // opened rather than during its own requests.
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.net_work_not_connected))
            return
        }
        when(view.id){
            R.id.tv_personal_information->{
                // The personal-info screen opens without checking ifEntry and without a studentId
                // extra.
                startActivity(InputPersonalInfoActivity::class.java)
            }
            R.id.tv_other_information_optional->{
                if (ifEntry){
                    startActivity(InputPersonalOtherInfoActivity::class.java)
                }else{
                    ToastUtil.showToast("请先填写基本信息")
                }
            }
            R.id.tv_graphic_data_optional->{
                if (ifEntry){
                    // Opens with no extras, unlike the sections below that pass studentId.
                    startActivity(InputImageInfoActivity::class.java)
                }else{
                    ToastUtil.showToast("请先填写基本信息")
                }

            }
            R.id.tv_educational_background_optional->{
                if (ifEntry){
                    // The target screen receives the id under the "studentId" key, as do the other
                    // sections below.
                    startActivity(bundleOf("studentId" to studentId),InputEducationInfoActivity::class.java)
                }else{
                    ToastUtil.showToast("请先填写基本信息")
                }

            }
            R.id.tv_work_experience_optional->{
                if (ifEntry){
                    startActivity(bundleOf("studentId" to studentId),InputWorkInfoActivity::class.java)
                }else{
                    ToastUtil.showToast("请先填写基本信息")
                }
            }
            R.id.tv_foreign_language_proficiency_optional->{
                if (ifEntry){
                    startActivity(bundleOf("studentId" to studentId),InputLanguageInfoActivity::class.java)
                }else{
                    ToastUtil.showToast("请先填写基本信息")
                }
            }
            R.id.tv_honors_won_optional->{
                if (ifEntry){
                    startActivity(bundleOf("studentId" to studentId),InputHonorInfoActivity::class.java)
                }else{
                    ToastUtil.showToast("请先填写基本信息")
                }
            }
            R.id.tv_training_certification_optional->{
                if (ifEntry){
                    startActivity(bundleOf("studentId" to studentId),InputTrainingCertInfoActivity::class.java)
                }else{
                    ToastUtil.showToast("请先填写基本信息")
                }

            }
            R.id.tv_i_declare->{
                // The declaration opens without the ifEntry check, so studentId may still be empty
                // at this point.
                startActivity(bundleOf("studentId" to studentId),IDeclareActivity::class.java)
            }
        }
    }

    override fun getStudentInfoSuccess(data: Student?) {
        // Worked case: idCard "X" with an empty declarant sets ifEntry true and mEmptyDeclarant
        // true, and then the signing flow starts. A filled declarant sets the flag false, so
        // showAgreeDialog does nothing.
        if (data !== null) {
            studentId = data.studentId.toString()
            if (data.idCard.isNotEmpty()) {
                ifEntry = true
                mEmptyDeclarant = data.declarant.isEmpty()
                showAgreeDialog()
            } else {
                ifEntry = false
            }
        }
    }

    // 如果用户需要签名则弹出签名框
    private var mEmptyDeclarant = false;

    /**
     * The dialog is created once with the studentId known at that moment and reused afterwards, so
     * later calls only refresh its images.
     */
    private var mDeclareAgreementDialog: DeclareAgreementDialog? = null
    /**
     * Does nothing unless mEmptyDeclarant is set, so both callbacks that call it back are harmless
     * for a record that already has a declarant.
     */
    private fun showAgreeDialog() {
        if (mEmptyDeclarant) {
            // 未签名要弹出签名
            if (mDeclareAgreementDialog == null) {
                mDeclareAgreementDialog =
                    DeclareAgreementDialog(getActivity(), studentId);
            }
            // The latest signature paths are copied in before refreshUI so the dialog shows images
            // returned from onActivityResult; before any result they are empty strings.
            mDeclareAgreementDialog?.nameImg = nameImg
            mDeclareAgreementDialog?.nameEnImg = nameEnImg
            mDeclareAgreementDialog?.refreshUI();
            // The SDK branches differ in both test and request. Above Q the dialog shows whenever
            // the write permission is not denied and Constant.R_STORAGE_PERMISSION is requested;
            // otherwise it must be granted and Constant.STORAGE_PERMISSION is requested.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(
                        getActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) != PackageManager.PERMISSION_DENIED
                ) {
                    mDeclareAgreementDialog?.show();
                } else {
                    // The permission request is made only when the user taps the dialog's right
                    // button, and its outcome arrives in onRequestPermissionsResult.
                    val dialog: WarnDialog =
                        WarnDialog(
                            getActivity(),
                            "我们将向您申请打开\n读写设备上的照片及文件权限\n以使用 签署电子合同功能\n可保存签署电子合同时的签名照片等"
                        )
                    dialog.rightListener(object : WarnDialog.OnDialogSureClickListener {
                        override fun onDialogRightClick() {
                            try {
                                // Any exception from the request is only logged, which leaves the
                                // signing dialog unshown.
                                ActivityCompat.requestPermissions(
                                    getActivity(),
                                    Constant.R_STORAGE_PERMISSION,
                                    BaseUtil.STORAGE_REQUEST_CODE
                                );
                            } catch (e: Exception) {
                                KLog.eLog(e);
                            }
                        }

                    })
                    dialog.show()
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        getActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    mDeclareAgreementDialog?.show();
                } else {
                    // Same rationale flow as above, but it requests the permission set used on
                    // older SDK levels.
                    val dialog: WarnDialog =
                        WarnDialog(
                            getActivity(),
                            "我们将向您申请打开\n读写设备上的照片及文件权限\n以使用 签署电子合同功能\n可保存签署电子合同时的签名照片等"
                        )
                    dialog.rightListener(object : WarnDialog.OnDialogSureClickListener {
                        override fun onDialogRightClick() {
                            try {
                                ActivityCompat.requestPermissions(
                                    getActivity(),
                                    Constant.STORAGE_PERMISSION,
                                    BaseUtil.STORAGE_REQUEST_CODE
                                );
                            } catch (e: Exception) {
                                KLog.eLog(e);
                            }
                        }

                    })
                    dialog.show()
                }
            }

        }
    }

    /**
     * nameImg is nullable because it takes getStringExtra's result directly, while nameEnImg falls
     * back to an empty string.
     */
    private var nameImg: String? = "";
    private var nameEnImg: String = "";

    override fun getStudentInfoError(message: String) {
        // The error message is ignored; the request only closes the gate on the optional sections.
        ifEntry = false;
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes 100 and 300 (the pinyin signature) with result code 200 carry the signature images.
        if ((requestCode == 100 || requestCode == 300) && resultCode == 200 && data != null) {
            nameImg = data.getStringExtra("nameImg")
            KLog.dLog("nameImg=" + nameImg)
            // The extra holds two comma-joined values, and trailing empty parts are dropped. For
            // example, "a.png,b.png," becomes ["a.png", "b.png"], giving nameImg "a.png" and
            // nameEnImg "b.png". A missing part leaves its image empty.
            val array = nameImg?.split(",")?.dropLastWhile { it.isEmpty() }?.toTypedArray();
            nameImg = array?.getOrNull(0)
            nameEnImg = array?.getOrNull(1) ?: ""
            showAgreeDialog()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A denial, or an empty grantResults, keeps the signing dialog hidden until
        // showAgreeDialog runs again from another path.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The rationale dialog's request (7771) asks for WRITE_EXTERNAL_STORAGE first; once it is
        // granted the signing dialog is offered again.
        if (requestCode == BaseUtil.STORAGE_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            showAgreeDialog()
        }
    }
}
