/*
 * Shows a QR scanner and opens AutographActivity for signing when a scanned code belongs to the
 * logged-in user. initData reads the stored studentId and phone, and onScanQRCodeSuccess compares
 * that phone with the code's JSON "mobile" before launching. Spotting starts in initView and again
 * in onRestart, the camera stops in onStop, and the scanner view is released in onDestroy. The
 * activity is the ZXingView delegate, so decode results arrive through its callback methods.
 */
package com.example.totomohiro.hnstudy.ui.scanCode

import android.content.Intent
import android.os.Bundle
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.autograph.AutographActivity
import com.yz.base.BaseActivity
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import org.json.JSONObject

/**
 * 扫码自签
 */
class ScanCodeActivity(private val layoutRes: Int = R.layout.activity_scan_code) : BaseActivity(), QRCodeView.Delegate {
    private var mQRCodeView: ZXingView? = null
    /**
     * This is 0 when no studentId is stored. It is passed on to AutographActivity as a string
     * extra.
     */
    private var mStudentId: Long = 0
    private var mMobile: String? = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun setTitle(): Nothing? {
        return null
    }

    override fun initView(savedInstanceState: Bundle?) {
        mQRCodeView = findViewById(R.id.zxingview)
        mQRCodeView?.setDelegate(this)

        mQRCodeView?.startSpot()
    }

    override fun initData() {
        mStudentId = SpUtil.getUser().getLong("studentId",0)
        // This is empty when no phone is stored, and then every scan returns early.
        mMobile = SpUtil.getSp("phone").getString("phone","")
    }

    override fun onStop() {
        super.onStop()
        mQRCodeView?.stopCamera()
    }

    override fun onRestart() {
        super.onRestart()
        // onStop stopped the camera, so spotting is started again when the activity comes back.
        mQRCodeView?.startSpot()
    }

    override fun onDestroy() {
        super.onDestroy()
        mQRCodeView?.onDestroy()
    }

    /**
     * The code must hold JSON with "mobile" and "type"; anything that fails to parse is caught and
     * logged, and spotting starts again.
     */
    override fun onScanQRCodeSuccess(result: String) {
        KLog.iLog("onScanQRCodeSuccess",result+","+mMobile+","+mStudentId)
        try {
            // An empty result and a missing stored phone return without calling startSpot, unlike
            // the mismatch and exception paths.
            if (result.isEmpty()){
                return
            }
            val obj = JSONObject(result)
            val mobile = obj.optString("mobile")
            val type = obj.optInt("type")
            if (mMobile.isNullOrEmpty()){
                return
            }
            if (mMobile!!.equals(mobile)){
                val intent: Intent = Intent(activity, AutographActivity::class.java)
                // Scanned type 0 maps to extra type 1, and type 1 maps to type 2. Other values add
                // no type extra. optInt gives 0 when "type" is missing, so such codes take the
                // type 1 route.
                when(type){
                    0->{  //学生自签
                        intent.putExtra("type",1)
                    }
                    1->{
                        intent.putExtra("type",2)
                    }
                }
                intent.putExtra("studentId", mStudentId.toString())
                startActivity(intent)
                // The scanner is finished, so going back from AutographActivity does not return to
                // it.
                finish()
            }else{
                ToastUtil.showToast("APP当前登陆用户和web端不是同一用户")
                // A decode stops spotting, so it starts again for the next code.
                mQRCodeView?.startSpot()
            }
        }catch (e:Exception){
            KLog.eLog(e)
            mQRCodeView?.startSpot()
        }

    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {
    }



}
