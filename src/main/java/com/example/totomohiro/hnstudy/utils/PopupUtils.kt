/*
 * Shows full-screen, dimmed popups over an activity: a festival ad, a festival greeting and a
 * sign-in notice. showFestivalAdPopup posts an empty JSON body. When the reply has an image and a
 * link, it shows the ad, and it calls showFestivalPopup when that popup is dismissed; it also
 * calls it when no ad comes back or the request fails. The greeting is skipped when its id is
 * already stored under "festivalId" in the "setting" preferences, and dismissing it stores the id.
 * Each popup lowers the window alpha to 0.7 and restores it to 1 on dismiss.
 */
package com.example.totomohiro.hnstudy.utils

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.main.FestivalInfoBean
import com.yz.net.bean.main.ShowFestivalAdBean
import com.yz.net.callback.HttpCallback

import org.json.JSONObject

object PopupUtils {
    fun showFestivalAdPopup(activity: AppCompatActivity) {
        HttpRequest.getRequest().postJson("https://service.learning.example/haip-biz/festivalInfo/ad",
            JSONObject(),
            object : HttpCallback<ShowFestivalAdBean>() {
                override fun onSuccess(result: Result<ShowFestivalAdBean>) {
                    // A screen closed before the answer came has no window to show a popup on.
                    if (activity.isFinishing || activity.isDestroyed) return
                    val data = result.data
                    // Both the image path and the link must be non-empty. An ad missing either
                    // counts as no ad and goes straight to the festival request.
                    if (data != null && data.url.isNotEmpty() && data.link.isNotEmpty()) {
                        val url = data.url
                        val link = data.link
                        KLog.dLog("有广告")
                        val rootView: View =
                            activity.findViewById(android.R.id.content)
                        // The popup is anchored to the first child of the content frame, which
                        // gives showAtLocation the window to attach to.
                        val contentView = (rootView as ViewGroup).getChildAt(0)
                        val mPopupView =
                            View.inflate(activity, R.layout.popup_festival, null)
                        //窗口
                        val mPopupWindow: PopupWindow =
                            PopupWindow(
                                mPopupView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        // Focusable lets the popup take the back key and touches. With outside
                        // touches off, tapping elsewhere does not close it.
                        mPopupWindow.isFocusable = true
                        mPopupWindow.isOutsideTouchable = false
                        mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0)
                        // Dims the whole activity window to 70% opacity behind the popup. The
                        // dismiss listener must set it back to 1, or the screen stays dim.
                        val attributes = activity.window.attributes
                        attributes.alpha = 0.7f
                        activity.window.attributes = attributes
                        // Runs on every kind of dismiss, including the one from the image tap, so
                        // the festival request follows as soon as the ad closes.
                        mPopupWindow.setOnDismissListener {
                            val attributes = activity.window.attributes
                            attributes.alpha = 1f
                            activity.window.attributes = attributes
                            showFestivalPopup(activity)
                            KLog.dLog("关闭广告，请求节日")
                        }
                        val close = mPopupView.findViewById<ImageView>(R.id.closeBtn)
                        val ivImg = mPopupView.findViewById<ImageView>(R.id.iv_img)
                        // The reply's url is a path that is appended to the CDN host.
                        ShowImageUtils.showUrlImage(ivImg, activity, "https://cdn.learning.example/$url")
                        ivImg.setOnClickListener {
                            // Opens the ad's link in WebViewActivity under the url extra. The
                            // dismiss that follows closes the ad and also starts the festival
                            // request.
                            activity.startActivity(Intent(activity, WebViewActivity::class.java)
                                .putExtras(bundleOf("url" to link)))
                            KLog.dLog("查看广告")
                            mPopupWindow.dismiss()
                        }
                        close.setOnClickListener {
                            mPopupWindow.dismiss()
                        }
                    } else {
                        showFestivalPopup(activity)
                        KLog.eLog("无广告，请求节日")
                    }
                }

                override fun onError(result: Result<ShowFestivalAdBean>) {
                    // A failed ad request still moves on to the festival popup.
                    showFestivalPopup(activity)
                    KLog.eLog("无广告，请求节日")
                }

            })
    }

    fun showFestivalPopup(activity: AppCompatActivity) {
        HttpRequest.getRequest().postJson("https://service.learning.example/haip-biz/festivalInfo/now",
            JSONObject(),
            object : HttpCallback<FestivalInfoBean>() {
                override fun onSuccess(result: Result<FestivalInfoBean>) {
                    if (activity.isFinishing || activity.isDestroyed) return
                    val data = result.data
                    // An image path is needed to show anything. With no data or an empty path, the
                    // call ends silently.
                    if (data != null && data.url.isNotEmpty() && data.id.toString()
                            .isNotEmpty()
                    ) {
                        val sp = SpUtil.getSp("setting")
                        // Ids of festivals already shown are kept as strings; the default empty
                        // set means none has been shown yet.
                        val stringSet = sp.getStringSet("festivalId", mutableSetOf())
                        // Skip festivals that were already shown
                        if (stringSet != null) {
                            if (stringSet.isNotEmpty()) {
                                // Because forEach is inline, this return leaves onSuccess itself,
                                // not just the loop. For example, with the stored set {"7"} and
                                // data.id 7, the strings match and no popup is built.
                                stringSet.forEach {
                                    if (it == data.id.toString()) {
                                        return
                                    }
                                }
                            }
                        }

                        val rootView: View =
                            activity.findViewById(android.R.id.content)
                        val contentView = (rootView as ViewGroup).getChildAt(0)
                        val mPopupView =
                            View.inflate(activity, R.layout.popup_festival, null)
                        //窗口
                        val mPopupWindow: PopupWindow =
                            PopupWindow(
                                mPopupView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        mPopupWindow.isFocusable = true
                        mPopupWindow.isOutsideTouchable = false
                        mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0)
                        val attributes = activity.window.attributes
                        attributes.alpha = 0.7f
                        activity.window.attributes = attributes
                        mPopupWindow.setOnDismissListener {
                            val attributes = activity.window.attributes
                            attributes.alpha = 1f
                            activity.window.attributes = attributes
                            // Writes a new set holding only this id, replacing whatever was
                            // stored. For example, closing festival 8 while {"7"} is stored leaves
                            // {"8"}.
                            sp.edit().putStringSet(
                                "festivalId",
                                mutableSetOf(data.id.toString())
                            ).apply()
                        }
                        val ivImg = mPopupView.findViewById<ImageView>(R.id.iv_img)
                        ShowImageUtils.showUrlImage(
                            ivImg,
                            activity,
                            "https://cdn.learning.example/${data.url}"
                        )
                        // Unlike in the ad, tapping the image does nothing here. The close button
                        // dismisses the popup, which records the id.
                        val close = mPopupView.findViewById<ImageView>(R.id.closeBtn)
                        close.setOnClickListener {
                            mPopupWindow.dismiss()
                        }
                    }
                }

                // A failed festival request shows nothing and is not retried.
                override fun onError(result: Result<FestivalInfoBean>) {
                }
            }
        )
    }

    /**
     * Unlike the two requests above, this runs at once on the caller's thread, with no network
     * call and no check for a finishing activity.
     */
    fun signInShow(activity: AppCompatActivity, day: String) {
        val rootView: View =
            activity.findViewById(android.R.id.content)
        val contentView = (rootView as ViewGroup).getChildAt(0)
        val mPopupView =
            View.inflate(activity, R.layout.popup_sign_in, null)
        //窗口
        val mPopupWindow: PopupWindow =
            PopupWindow(
                mPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        mPopupWindow.isFocusable = true
        mPopupWindow.isOutsideTouchable = false
        mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0)
        val attributes = activity.window.attributes
        attributes.alpha = 0.7f
        activity.window.attributes = attributes
        mPopupWindow.setOnDismissListener {
            val attributes = activity.window.attributes
            attributes.alpha = 1f
            activity.window.attributes = attributes
        }
        // day is put into the text view unchanged.
        mPopupView.findViewById<TextView>(R.id.text).text = day
        val close = mPopupView.findViewById<ImageView>(R.id.closeBtn)
        close.setOnClickListener {
            mPopupWindow.dismiss()
        }
    }

}
