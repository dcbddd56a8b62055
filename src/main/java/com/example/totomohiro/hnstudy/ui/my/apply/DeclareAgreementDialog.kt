/*
 * A dialog that collects a Chinese and an English signature image and a declaration date, then
 * posts them with the student id as JSON. Tapping a name prompt or image closes the dialog and
 * starts AutographActivity with request code 100 for the Chinese name or 300 for the English name.
 * nameImg and nameEnImg are public so the host can set them, and refreshUI must then be called to
 * swap the prompts for the images. The submit handler reads both fields and the date text when it
 * is tapped.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.showImage
import com.example.totomohiro.hnstudy.ui.my.apply.autograph.AutographActivity
import com.yz.base.dialog.BaseDialog
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.SoftKeyBoardListener
import com.yz.net.HttpRequest
import com.yz.net.callback.JSONCallback

import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * studentId is not stored as a property. Only the submit listener created in init captures it.
 */
class DeclareAgreementDialog(
    private val activity: AppCompatActivity,
    studentId: String?
) : BaseDialog(activity, R.layout.popup_agreement_layout) {

    private var nameEdit: TextView? = null
    private var nameEnEdit: TextView? = null
    private var nameImage: ImageView? = null
    private var nameEnImage: ImageView? = null
    /**
     * 中文姓名签名图片
     */
    var nameImg: String? = null
    /**
     * 英文姓名签名图片
     */
    var nameEnImg: String? = null

    /**
     * 申明日期
     */
    private var statementDate: String? = null

    /**
     * Runs after the property initializers, so nameImg and nameEnImg are still null when refreshUI
     * is first called here.
     */
    init {
        val dateEdit = findViewById<TextView>(R.id.dateEdit)
        val mSubmitBtn = findViewById<Button>(R.id.submitBtn)
        nameEdit = findViewById(R.id.nameEdit)
        nameEnEdit = findViewById(R.id.nameEnEdit)
        nameImage = findViewById(R.id.nameImg)
        nameEnImage = findViewById(R.id.nameEnImg)

        refreshUI()

        // The dialog is dismissed before the activity starts. The host's result handling must use
        // the same request codes, 100 and 300.
        nameEdit?.setOnClickListener {
            dismiss()
            activity.startActivityForResult(Intent(activity,AutographActivity::class.java),100)
        }
        //选择中文签名
        nameImage?.setOnClickListener {
            dismiss()
            activity.startActivityForResult(Intent(activity,AutographActivity::class.java),100)
        }

        nameEnEdit?.setOnClickListener {
            //选择英文签名
            dismiss()
            activity.startActivityForResult(Intent(activity,AutographActivity::class.java),300)
        }
        nameEnImage?.setOnClickListener {
            //选择英文签名
            dismiss()
            activity.startActivityForResult(Intent(activity,AutographActivity::class.java),300)
        }
        //选择时间
        dateEdit?.setOnClickListener {
            SoftKeyBoardListener.hideSoftKeyboard(it)
            // The picker is built only on the first tap and then reused. Its selection listener
            // writes to the dateEdit captured here.
            if (mTimePickerView == null) {
                mTimePickerView = TimePickerBuilder(activity,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            dateEdit.text = DateTimeUtils.dateToTime("yyyy-MM-dd", date)
                        }
                    })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setLabel("年", "月", "日", "", "", "")
                    .setRangDate(DateTimeUtils.getStarTime(),
                        DateTimeUtils.getEndTime())
                    .isDialog(true)
                    .setLayoutRes(
                        R.layout.pickerview_time_custom, object : CustomListener {
                            override fun customLayout(v: View?) {
                                v?.findViewById<TextView>(R.id.tv_title)?.apply {
                                    setText("声明日期")
                                }
                                v?.findViewById<View>(R.id.iv_close)?.apply {
                                    setOnClickListener { mTimePickerView?.dismiss() }
                                }
                                v?.findViewById<View>(R.id.tv_confirm)?.apply {
                                    setOnClickListener {
                                        mTimePickerView?.returnData()
                                        mTimePickerView?.dismiss()
                                    }
                                }

                            }
                        })
                    .build()
            }

            mTimePickerView?.apply {
                // The wheels are reset to the current date on every open, not to the last chosen
                // date.
                setDate(Calendar.getInstance())
                show()
            }
        }

        mSubmitBtn?.setOnClickListener {
            statementDate=dateEdit?.text?.toString()
            // If either image or the date is missing, the dialog simply closes: no request is sent
            // and no message is shown.
            if(nameImg.isNullOrEmpty()||nameEnImg.isNullOrEmpty()||statementDate.isNullOrEmpty()){
                dismiss()
                return@setOnClickListener
            }
            val params = mapOf(
                "studentId" to studentId,
                "declarant" to nameImg,
                "declarantEn" to nameEnImg,
                "statementDate" to DateTimeUtils.timeToDate("yyyy-MM-dd", statementDate).time
            )
            HttpRequest.getRequest().postJson("https://service.example/haip-biz/student/update", JSONObject(params),object :JSONCallback(){
                override fun onCompleted(isSuccess: Boolean, jsonObject: JSONObject?, e: Exception?) {
                    // Only a successful response closes the dialog. On failure it stays open with
                    // its current values.
                    if(isSuccess){
                        dismiss()
                    }
                }
            })
        }
    }

    /**
     * Shows each signature image and hides its text prompt once the matching field is non-empty.
     * An empty value does not restore the prompt.
     */
    fun refreshUI() {
        if(!nameImg.isNullOrEmpty()){
            nameImage?.visibility = View.VISIBLE
            nameEdit?.visibility = View.GONE
        }
        if(!nameEnImg.isNullOrEmpty()){
            nameEnImage?.visibility = View.VISIBLE
            nameEnEdit?.visibility = View.GONE
        }

        // The images load through the activity: the dialog's own context is a theme wrapper.
        nameImage.showImage(activity, nameImg)
        nameEnImage.showImage(activity, nameEnImg)
    }

    /**
     * Built lazily by the date field's click handler. The picker's close and confirm buttons refer
     * to it.
     */
    internal var mTimePickerView: TimePickerView? = null


}
