/*
 * Shows the about screen. initView makes this activity the click listener for five views and fills
 * two version labels from Utils.getVersionName(). onClick then routes each tap by view id to a web
 * page, another activity, an update check or a clipboard copy. The layout comes from the
 * constructor argument, which defaults to activity_about_us, and getLayoutRes hands it to
 * BaseActivity.
 */
package com.example.totomohiro.hnstudy.ui.my.setting.about

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.example.totomohiro.hnstudy.utils.TheThirdPartyUtils
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.BaseActivity
import com.yz.update.UpDateUtils

class AboutUsActivity @JvmOverloads constructor(@field:LayoutRes @param:LayoutRes private val layoutRes: Int = R.layout.activity_about_us) : BaseActivity(),
    View.OnClickListener {

    override fun getLayoutRes() = layoutRes

    override fun setTitle() = "关于示例大学"
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_official_microblog).setOnClickListener(this)
        findViewById<View>(R.id.tv_privacy_policy).setOnClickListener(this)
        findViewById<View>(R.id.tv_official_we_chat).setOnClickListener(this)
        findViewById<View>(R.id.ll_version_update).setOnClickListener(this)
        findViewById<View>(R.id.tv_beian).setOnClickListener(this)
        // Both labels use the same prefixed string, so a version name of 2.1 shows as V2.1 in one
        // label and 当前 V2.1 in the other.
        val ver = "V" + Utils.getVersionName()
        findViewById<TextView>(R.id.tv_app_ver).text = ver
        findViewById<TextView>(R.id.tv_version).text = "当前 $ver"
    }

    override fun initData() {
    }


    /**
     * A view id with no branch falls through the when and does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_official_microblog -> {
                // Because of the safe call, nothing happens when getInstance() returns null.
                TheThirdPartyUtils.getInstance()?.startWeibo(
                    activity,
                    "1234567890",
                    "https://weibo.com/u/1234567890?topnav=1&wvr=6&topsug=1"
                )
            }
            R.id.tv_privacy_policy -> {
                // The page address goes to WebViewActivity under the key url, with no title extra,
                // unlike the record branch below.
                startActivity(
                    bundleOf("url" to "https://user.vendor.example/agreement"),
                    WebViewActivity::class.java
                )
            }
            R.id.tv_official_we_chat -> {
                startActivity(OfficialWeChatActivity::class.java)
            }

            R.id.ll_version_update -> {
                // The installed version name from Utils goes to UpDateUtils.inspectUpDate together
                // with fixed arguments that are passed through as written.
                UpDateUtils.inspectUpDate("1",activity,2,Utils.getVersionName())
            }



            R.id.tv_beian -> {
                // The beian_no string is put on the clipboard first. Then the registry page opens
                // in WebViewActivity, which gets both a url and a title extra.
                val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText("label", getString(R.string.beian_no)))

                startActivity(
                    bundleOf(
                        "url" to "https://beian.miit.gov.cn/#/home",
                        "title" to "ICP/IP地址/域名信息备案管理系统"
                    ), WebViewActivity::class.java
                )
            }
        }

    }


}
