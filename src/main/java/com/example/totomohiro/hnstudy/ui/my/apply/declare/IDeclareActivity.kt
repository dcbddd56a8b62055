/*
 * This screen lets a student view, sign, date and save their declaration, and submit it for
 * checking. On start, initData asks the presenter for the student record, and
 * getStudentInfoSuccess fills the shared declarant, declarantEn and date fields. onActivityResult
 * can replace the two signatures with images from AutographActivity, and the picker can replace
 * the date. The save button reads these fields back and sends them through the presenter. The
 * submit button calls the server directly, and the result code decides whether a closing warning,
 * the agreement dialog or a toast appears.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.declare

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.my.apply.autograph.AutographActivity
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.apply.CheckInfoBean
import com.yz.net.bean.user.Student
import com.yz.net.callback.HttpCallback
import java.util.Calendar

class IDeclareActivity(private val layoutRes: Int = R.layout.activity_i_declare) :
        BaseMVPActivity<IDeclareContract.View, IDeclarePresenter>(),
        IDeclareContract.View, View.OnClickListener {

    /**
     * Created in initView, and shown only while the submit request is pending.
     */
    private var mDialog: ProgressLoadingDialog? = null
    /**
     * Read from the intent extras in getBundle and sent with both the save map and the submit
     * query. It stays null when the extra is absent.
     */
    private var studentId: String? = null
    /**
     * Built on the first tap of the date field and reused on later taps.
     */
    private var mTimePickerView: TimePickerView? = null
    /**
     * declarant and declarantEn hold the two signature image references. They are filled from the
     * server record or from the signature screen, and saving requires both to be non-empty.
     */
    private var declarant: String? = null
    private var declarantEn: String? = null
    private var dateEdit: TextView? = null
    private var reSign: TextView? = null
    private var autographImg: ImageView? = null
    private var autographImgEn: ImageView? = null

    override fun getLayoutRes(): Int = layoutRes

    override fun setTitle(): String = "学员声明"

    override fun initView(savedInstanceState: Bundle?) {

        mDialog = ProgressLoadingDialog(getActivity())
        findViewById<View>(R.id.bt_save).setOnClickListener(this)
        findViewById<View>(R.id.submitStudentBtn).setOnClickListener(this)
        dateEdit =
                findViewById<TextView>(R.id.dateEdit)?.apply {
                    setOnClickListener(this@IDeclareActivity)
                }
        reSign = findViewById<TextView>(R.id.reSign)?.apply {
            setOnClickListener(this@IDeclareActivity)
        }
        autographImg = findViewById(R.id.autographImg)
        autographImgEn = findViewById(R.id.autographImgEn)
        BaseUtil.requestStoragePermissions(this)

    }

    /**
     * The reply comes back through getStudentInfoSuccess.
     */
    override fun initData() {
        mPresenter?.getStudentInfo()
    }

    override fun getBundle(intent: Intent) {
        studentId = intent.extras?.getString("studentId")
    }

    override fun onClick(view: View) {
        // When AntiShake.clickCheck returns true for this view id, the whole click is ignored.
        if (AntiShake.clickCheck(view.id)) return
        when (view.id) {
            R.id.bt_save -> {

                val statementDate = BaseUtil.getTvText(dateEdit)
                // Saving needs both signatures and a date. statementDate is sent as the timestamp the
                // record holds (and getStudentInfoSuccess reads back).
                if (!declarant.isNullOrEmpty() && !declarantEn.isNullOrEmpty() && statementDate.isNotEmpty()) {
                    // The date text is parsed with the same pattern the picker and
                    // getStudentInfoSuccess use to write it, so the three patterns must stay
                    // identical for parsing to succeed.
                    mPresenter?.updateStudentInfo(
                            mapOf(
                                    Pair("studentId", studentId),
                                    Pair("declarant", declarant),
                                    Pair("declarantEn", declarantEn),
                                    Pair("statementDate", DateTimeUtils.timeToDate("yyyy年MM月dd日", statementDate).time.toString())
                            )
                    )
                } else
                    ToastUtil.showToast("请填写申明人和日期")
            }
            // This request bypasses the presenter. The loading dialog stays up until one of the
            // two callbacks dismisses it.
            R.id.submitStudentBtn -> {
                mDialog?.show()
                HttpRequest.getRequest()
                        .postMap(
                                "https://service.training.example/haip-biz/student/checkInfo?studentId=${studentId}",
                                null,
                                object : HttpCallback<List<CheckInfoBean>>() {

                                    // onSuccess and onError branch identically on the result code,
                                    // so the outcome depends on the code and not on which callback
                                    // fires. Code 1000 shows the message in a warning whose close
                                    // button finishes the screen. Code 2000 opens DeclareDialog
                                    // with the returned list. Any other code shows the message as
                                    // a toast.
                                    override fun onSuccess(result: Result<List<CheckInfoBean>>) {
                                        mDialog?.dismiss()
                                        result.also {
                                            when (it.code) {
                                                1000 -> WarnDialog(getActivity(), it.message)
                                                        .rightText("关闭",
                                                                object :
                                                                        WarnDialog.OnDialogSureClickListener {
                                                                    override fun onDialogRightClick() {
                                                                        finish()
                                                                    }
                                                                }
                                                        )
                                                        .show()
                                                // The isSubmit flag in the "apply" preferences is
                                                // written only after the dialog is shown, and only
                                                // on code 2000.
                                                2000 -> DeclareDialog(getActivity(), it.data).show().also {
                                                    SpUtil.getEditor("apply").putBoolean(
                                                            "isSubmit",
                                                            true
                                                    ).apply()
                                                }
                                                else -> ToastUtil.showToast(it.message)
                                            }
                                        }
                                    }

                                    // This branch mirrors onSuccess, so an error result that
                                    // carries code 2000 still opens the dialog and sets the flag.
                                    override fun onError(result: Result<List<CheckInfoBean>>) {
                                        mDialog?.dismiss()
                                        result.also {
                                            when (it.code) {
                                                1000 -> WarnDialog(getActivity(), it.message)
                                                        .rightText("关闭",
                                                                object :
                                                                        WarnDialog.OnDialogSureClickListener {
                                                                    override fun onDialogRightClick() {
                                                                        finish()
                                                                    }
                                                                }
                                                        )
                                                        .show()
                                                2000 -> DeclareDialog(getActivity(), it.data).show().also {
                                                    SpUtil.getEditor("apply").putBoolean(
                                                            "isSubmit",
                                                            true
                                                    ).apply()
                                                }
                                                else -> ToastUtil.showToast(it.message)
                                            }
                                        }
                                    }
                                }
                        )

            }
            R.id.reSign -> {
                // Request code 100 must match the check in onActivityResult, or the returned
                // signatures are ignored.
                startActivityForResult(
                        Intent(getActivity(), AutographActivity::class.java),
                        100
                )
            }
            R.id.dateEdit -> {
                if (null == mTimePickerView)
                    // The selection listener writes the chosen day into dateEdit using the pattern
                    // the save step parses.
                    mTimePickerView = TimePickerBuilder(
                            getActivity(),
                            OnTimeSelectListener { date, v ->
                                dateEdit?.text = DateTimeUtils.dateToTime("yyyy年MM月dd日", date)
                            })
                            .setType(booleanArrayOf(true, true, true, false, false, false))
                            .setLabel("年", "月", "日", "", "", "")
                            .setRangDate(DateTimeUtils.getStarTime(), DateTimeUtils.getEndTime())
                            .setLayoutRes(
                                    R.layout.pickerview_time_custom,
                                    CustomListener { v ->
                                        v?.findViewById<TextView>(R.id.tv_title)?.text =
                                                getString(R.string.declare_date)
                                        v?.findViewById<View>(R.id.iv_close)
                                                ?.setOnClickListener { mTimePickerView?.dismiss() }
                                        v?.findViewById<View>(R.id.tv_confirm)
                                                ?.setOnClickListener {
                                                    // returnData passes the current wheel selection to
                                                    // the OnTimeSelectListener. Without this call,
                                                    // confirm would close the picker without updating
                                                    // the date text.
                                                    mTimePickerView?.returnData()
                                                    mTimePickerView?.dismiss()
                                                }
                                    })
                            .build()

                // Each opening resets the wheels to the current day, not to the date already
                // shown.
                mTimePickerView?.setDate(Calendar.getInstance())
                mTimePickerView?.show()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 from the signature screen is accepted, and any other result leaves
        // the signatures unchanged.
        if (100 == requestCode && 200 == resultCode) {
            // nameImg holds the two signature images separated by a comma
            val imgs = (data?.getStringExtra("nameImg") ?: "").split(Regex(","))
                    .dropLastWhile { it.isEmpty() }.toTypedArray()

            // For example, "a.png,b.png" gives declarant "a.png" and declarantEn "b.png".
            // dropLastWhile strips trailing empty pieces, so "a.png," splits into a single
            // element, and a missing piece leaves its signature null.
            declarant = imgs.getOrNull(0)
            declarantEn = imgs.getOrNull(1)
            // Images are refreshed only for non-empty pieces. When a piece is missing, the field
            // becomes null while the old image stays on screen, and saving is then blocked.
            if (declarant.isNullOrEmpty().not())
                ShowImageUtils.showImage(autographImg, getActivity(), declarant)

            if (declarantEn.isNullOrEmpty().not())
                ShowImageUtils.showImage(autographImgEn, getActivity(), declarantEn)
        }
    }

    /**
     * This overwrites any signatures picked before the record arrived.
     */
    override fun getStudentInfoSuccess(student: Student) {
        student.also {
            declarant = it.declarant
            declarantEn = it.declarantEn
            // A statementDate of zero or less counts as unset and leaves the field blank, so the
            // save check fails until a date is picked.
            dateEdit?.text =
                    if (it.statementDate <= 0)
                        ""
                    else
                        DateTimeUtils.timeFormat("yyyy年MM月dd日", it.statementDate)

            // The sign button label depends only on declarant. declarantEn has no effect on it.
            if (declarant.isNullOrEmpty().not()) {
                ShowImageUtils.showImage(autographImg, getActivity(), declarant)
                reSign?.text = getString(R.string.re_sign)
            } else
                reSign?.text = getString(R.string.go_sign)

            if (declarantEn.isNullOrEmpty().not()) {
                ShowImageUtils.showImage(autographImgEn, getActivity(), declarantEn)
            }

        }

    }

    /**
     * The screen closes right after the presenter reports a successful save.
     */
    override fun updateStudentInfoSuccess() {
        finish()
    }

}
