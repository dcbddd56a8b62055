/*
 * Shows the details of one activity. It reads the activity id from the launching Intent and asks
 * the presenter for the details on every onResume. It then fills the header, web content,
 * schedule, contact, fee, enrollee list and bottom button from the returned Activity. The saved
 * status and enroll flag decide whether the bottom button opens a mini program through the WXAPI.
 * The parsed phone number feeds the copy and call actions behind the contact view, and calling
 * first checks CALL_PHONE, requests it when missing and retries from the permission callback once
 * it is granted.
 */
package com.example.totomohiro.hnstudy.ui.activity.details

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.activity.ActivityEnrollAdapter
import com.example.totomohiro.hnstudy.utils.Utils
import com.google.android.material.textview.MaterialTextView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.yz.base.dialog.BottomDialog
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.activity.Activity

/**
 * The layout resource comes from the constructor and defaults to activity_activity_details;
 * getLayoutRes hands it to the base class.
 */
class ActivityDetailsActivity(private val layoutRes: Int = R.layout.activity_activity_details) :
    BaseMVPActivity<ActivityDetailsContract.View, ActivityDetailsPresenter>(),
    ActivityDetailsContract.View, View.OnClickListener {

    /**
     * Set in getBundle and used both by getDetails and by the mini program path; stays 0 when the
     * Intent has no "id" extra.
     */
    private var activityId: Int = 0
    /**
     * Copied from the last loaded Activity; the bottom button acts only when this equals 1.
     */
    private var status: Int = 0
    /**
     * True when the user has already enrolled; a null enroll flag from the server counts as false.
     */
    private var isEnroll: Boolean = false
    /**
     * Number used by the copy and call actions; empty until details with a non-empty contact load,
     * and kept from the previous load when a later contact is empty.
     */
    private var phone: String = ""

    private var mClBottom: ConstraintLayout? = null
    private var mTvPrice: TextView? = null
    private var mBtBottom: Button? = null
    private var mActivityName: TextView? = null
    private var mTvCreator: TextView? = null
    private var mTvCreateTime: TextView? = null
    private var mTvViews: TextView? = null
    private var mWebContent: WebView? = null
    private var mTvActivityTime: TextView? = null
    private var mTvEndTime: TextView? = null
    private var mTvActivityCost: TextView? = null
    private var mTvContact: TextView? = null
    private var mTvContactPhone: TextView? = null
    private var mTvAddress: TextView? = null
    private var mLlEnroll: LinearLayout? = null
    private var mTvNewEnroll: TextView? = null
    private var mRvEnroll: RecyclerView? = null

    /**
     * Created in initView and refilled with the enrollee list on each details result.
     */
    private var activityEnrollAdapter: ActivityEnrollAdapter? = null


    override fun getLayoutRes(): Int {
        return layoutRes
    }

    /**
     * Returns null, so no title is set through this hook; the toolbar title is set in initView
     * instead.
     */
    override fun setTitle(): Void? {
        return null
    }

    /**
     * Applies each details result, and runs again after every onResume, so every field is
     * overwritten rather than appended to.
     */
    override fun getDetailsSuccess(data: Activity) {
        status = data.status
        this.isEnroll = data.enroll ?: false
        mActivityName?.text = data.activityName
        val contact = data.contact
        // The creator line shows the whole contact string, while the contact and phone lines below
        // show its split parts.
        mTvCreator?.text = contact
        mTvCreateTime?.text = DateTimeUtils.timeFormat("yyyy-MM-dd HH:mm:ss", data.createTime)
        mTvViews?.text = data.visitNum.toString()
        BaseUtil.loadDataWithBaseURLAddHead(mWebContent, data.activityDetailInfo)
        // Start and end dates, each formatted as year-month-day and joined by one space.
        mTvActivityTime?.text = "${
            DateTimeUtils.timeFormat(
                "yyyy-MM-dd",
                data.activityDate
            )
        } ${
            DateTimeUtils.timeFormat(
                "yyyy-MM-dd",
                data.activityEndDate
            )
        }"
        mTvEndTime?.text = DateTimeUtils.timeFormat("yyyy-MM-dd", data.closingDate)
        // Splits "name number" on spaces: for contact "A 555" the contact line shows "A" and phone
        // becomes "555"; with no space the whole string is used as both. Any words after the
        // second one are dropped.
        try {
            if (contact.isNotEmpty()) {
                if (contact.contains(" ")) {
                    val split = contact.split(" ")
                    mTvContact?.text = split[0]
                    phone = split[1]
                    mTvContactPhone?.text = phone
                } else {
                    mTvContact?.text = contact
                    phone = contact
                    mTvContactPhone?.text = contact
                }
            }
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        mTvActivityCost?.text = "${data.enrollFee}元/人"
        mTvAddress?.text = data.activityAddress


        // The list is passed as it comes, including null; the enroll section below is hidden when
        // it is null or empty.
        activityEnrollAdapter?.setNewInstance(data.activityEnrollDOS)

        if (data.activityEnrollDOS.isNullOrEmpty()) {
            mLlEnroll?.visibility = View.GONE
        } else {
            mLlEnroll?.visibility = View.VISIBLE
        }

        mTvPrice?.text = "￥${data.enrollFee}"

        // Branches are checked from top to bottom, so an enrolled user sees the first style
        // whatever hot holds. Hot values 2 to 5 each get the grey style with their own label, and
        // any other value gets the primary enroll style.
        when {
            isEnroll -> {
                mBtBottom?.text = "已报名"
                mBtBottom?.setBackgroundResource(R.drawable.bg_activity_status_1)
                mBtBottom?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            }
            data.hot == 5 -> {
                mBtBottom?.text = "报名已满"
                mBtBottom?.setBackgroundResource(R.drawable.bg_activity_status_1)
                mBtBottom?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            }
            data.hot == 4 -> {
                mBtBottom?.text = "已结束"
                mBtBottom?.setBackgroundResource(R.drawable.bg_activity_status_1)
                mBtBottom?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            }
            data.hot == 3 -> {
                mBtBottom?.text = "活动进行中"
                mBtBottom?.setBackgroundResource(R.drawable.bg_activity_status_1)
                mBtBottom?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            }
            data.hot == 2 -> {
                mBtBottom?.text = "截止报名"
                mBtBottom?.setBackgroundResource(R.drawable.bg_activity_status_1)
                mBtBottom?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            }
            else -> {
                mBtBottom?.text = "我要报名"
                mBtBottom?.setBackgroundResource(R.drawable.bg_login_btn)
                mBtBottom?.setTextColor(BaseUtil.getResColor(R.color.white))
            }
        }
    }

    /**
     * Only the enrollee list is cleared and hidden; other views keep what an earlier successful
     * load put there, and the message is not shown.
     */
    override fun getDetailsError(message: String) {
        activityEnrollAdapter?.setNewInstance(null)
        mLlEnroll?.visibility = View.GONE
    }

    override fun showPrice(show: Boolean) {
        if (show) {
            mTvPrice?.visibility = View.VISIBLE
        } else {
            mTvPrice?.visibility = View.GONE
        }
    }

    override fun getBundle(intent: Intent) {
        // getInt returns 0 when the key is missing, and the elvis covers a null extras Bundle.
        activityId = intent.extras?.getInt("id") ?: 0
    }

    /**
     * The view fields stay null until this runs, which is why every later access uses safe calls;
     * the same listener serves the back icon, bottom button and phone line.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //布局设置
        val toolbarTitle = findViewById<MaterialTextView>(R.id.toolbarTitle)
        toolbarTitle?.setTextColor(BaseUtil.getResColor(R.color.white))
        toolbarTitle?.setText(R.string.enroll_activity)
        val toolbarBack = findViewById<ImageView>(R.id.toolbarBack)
        toolbarBack?.setImageResource(R.mipmap.ic_back_white)
        toolbarBack?.setOnClickListener(this)

        mClBottom = findViewById(R.id.cl_bottom)
        mTvPrice = findViewById(R.id.tv_price)
        mBtBottom = findViewById(R.id.bt_bottom)
        mActivityName = findViewById(R.id.activity_name)
        mTvCreator = findViewById(R.id.tv_creator)
        mTvCreateTime = findViewById(R.id.tv_create_time)
        mTvViews = findViewById(R.id.tv_views)
        mWebContent = findViewById(R.id.web_content)
        mTvActivityTime = findViewById(R.id.tv_activity_time)
        mTvEndTime = findViewById(R.id.tv_end_time)
        mTvActivityCost = findViewById(R.id.tv_activity_cost)
        mTvContact = findViewById(R.id.tv_contact)
        mTvContactPhone = findViewById(R.id.tv_contact_phone)
        mTvAddress = findViewById(R.id.tv_address)
        mLlEnroll = findViewById(R.id.ll_enroll)
        mTvNewEnroll = findViewById(R.id.tv_new_enroll)
        mRvEnroll = findViewById(R.id.rv_enroll)

        //点击事件
        mBtBottom?.setOnClickListener(this)
        mTvContactPhone?.setOnClickListener(this)

        //webView设置
        Utils.setLoadDataWebViewSetting(mWebContent, getActivity())

        //Adapter
        activityEnrollAdapter = ActivityEnrollAdapter()

        mRvEnroll?.layoutManager = LinearLayoutManager(getActivity())
        mRvEnroll?.adapter = activityEnrollAdapter
    }

    /**
     * Asks the presenter once whether to show the price; the answer arrives through showPrice.
     */
    override fun initData() {
        //价格显示
        mPresenter?.showPrice()
    }

    /**
     * Reloads the details every time the screen returns to the foreground, so an enroll state
     * changed elsewhere, such as in the mini program, is picked up.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.getDetails(activityId)
    }

    override fun onClick(v: View?) {
        // Clicks for which clickCheck returns true are dropped before any dispatch.
        if (AntiShake.clickCheck(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.toolbarBack -> finish()
            R.id.bt_bottom -> {
                // Does nothing unless status is 1 and the user has not enrolled, even though the
                // button stays clickable in the grey states.
                if (status != 1 || isEnroll) {
                   return
                }
                // The mini program opens only after the user confirms the warn dialog; any
                // exception from building or sending the request is logged and shown as a toast.
                WarnDialog(getActivity(), "将打开微信小程序").rightListener(object :
                    WarnDialog.OnDialogSureClickListener {
                    override fun onDialogRightClick() {
                        try {
                            val req = WXLaunchMiniProgram.Req()
                            req.userName = "YOUR_MINI_PROGRAM_ID" // 商家原始ID
                            // The user id is read from the stored user prefs and is 0 when absent;
                            // it and activityId become query parameters, for example
                            // id=7&xyUserId=42.
                            val xyUserId = SpUtil.getUser().getLong("xyUserId", 0L)
                            val url = "/pages/activityDetail/activityDetail?id=$activityId&xyUserId=$xyUserId"
                            KLog.eLog(url)
                            req.path = url
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                            val msgApi =
                                com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(
                                    getActivity(),
                                    "YOUR_WX_APP_ID"
                                )
                            msgApi.sendReq(req)
                        } catch (e: Exception) {
                            KLog.eLog(e)
                            ToastUtil.showToast("打开微信小程序失败")
                        }
                    }
                }).show()
            }
            // Offers two actions on the parsed phone number: position 0 copies it to the
            // clipboard, and any other position calls it.
            R.id.tv_contact_phone -> {
                BottomDialog(
                    getActivity(),
                    arrayOf("复制号码", "呼叫号码"),
                    object : BottomDialog.OnBottomDialogItemClickListener {
                        override fun onItemClick(position: Int) {
                            if (position == 0) {
                                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clipData = ClipData.newPlainText("label", phone)
                                clipboardManager.setPrimaryClip(clipData)
                                ToastUtil.showToast("已复制到剪贴板")
                            } else {
                                callPhone()
                            }
                        }
                    }).show()
            }
        }
    }

    /*拨打电话*/
    private fun callPhone() {
        // Dials straight away with ACTION_CALL when the permission is held. Otherwise the helper
        // starts a permission request and this returns without dialing, leaving
        // onRequestPermissionsResult to call again.
        try {
            if (ifHaveCallPhonePermission()) {
                //直接拨打电话
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
                startActivity(intent)
            }
        } catch (e: Exception) {
            KLog.eLog(e)
            ToastUtil.showToast("拨打失败,请添加拨号权限后重试！")
        }
    }

    //判断是否有某项权限
    private fun ifHaveCallPhonePermission(): Boolean {
        //检查是否获取该权限
        if (ActivityCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 10001 must match the check in onRequestPermissionsResult; returning
            // false means the call waits for that callback.
            ActivityCompat.requestPermissions(
                getActivity(), arrayOf(
                    Manifest.permission.CALL_PHONE
                ), 10001
            )
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the CALL_PHONE request is handled, and an empty results array is treated as a
        // denial.
        if (requestCode == 10001) {
            //权限请求失败
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast("请添加拨号权限后重试")
            } else {
                // Once the permission is granted, the call is retried with the current phone
                // value.
                callPhone()
            }
        }
    }
}
