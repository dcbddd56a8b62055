/*
 * Lets the user open the account security and about pages, toggle a stored switch, clear the cache
 * and log out. Login state, read from SpUtil in initView, decides whether the security entry and
 * the exit button are shown. The switch value lives in the "setting" preferences under isSave; it
 * is read on start and written on each change. The cache label is filled in initData and refreshed
 * right after clearing, and logging out goes through a confirm dialog.
 */
package com.example.totomohiro.hnstudy.ui.my.setting

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import cn.jiguang.sdk.utils.JPushUtils
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.setting.about.AboutUsActivity
import com.example.totomohiro.hnstudy.ui.my.setting.security.SecurityActivity
import com.example.totomohiro.hnstudy.utils.UserUtils
import com.yz.base.BaseActivity
import com.yz.base.dialog.WarnDialog
import com.yz.base.util.CacheUtil
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.bean.event.EventBean
import org.greenrobot.eventbus.EventBus

/**
 * description: 设置页面
 */
class SettingActivity @JvmOverloads constructor(
    private val layoutRes: Int = R.layout.activity_setting,
) : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    override fun getLayoutRes() = layoutRes
    private var mTvCache:TextView? = null

    override fun setTitle(): String {
        return getString(R.string.setting)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val tvAccountAndSecurity:TextView = findViewById(R.id.tv_account_and_security)
        tvAccountAndSecurity.setOnClickListener(this)
        //关于我们
        findViewById<View>(R.id.tv_about_us).setOnClickListener(this)
        //直播时保存
        val switchStore:SwitchCompat = findViewById(R.id.switch_store_while_broadcasting)
        val tvExit:TextView = findViewById(R.id.tv_safe_exit)
        tvExit.setOnClickListener(this)
        // Visibility is set only when the screen is built, so a login change while it is open is
        // not reflected here.
        if (SpUtil.isLogin()) {
            tvAccountAndSecurity.visibility = View.VISIBLE
            tvExit.visibility = View.VISIBLE
        } else {
            tvAccountAndSecurity.visibility = View.GONE
            tvExit.visibility = View.GONE
        }
        // The stored value, defaulting to off, is applied before the listener is attached, so this
        // initial set does not trigger a write back.
        switchStore.isChecked = SpUtil.getSp("setting").getBoolean("isSave", false)
        switchStore.setOnCheckedChangeListener(this)
        //清理缓存
        mTvCache = findViewById(R.id.tv_cache)
        mTvCache?.setOnClickListener(this)
    }

    override fun initData() {
        //显示缓存文件大小
        mTvCache?.text = CacheUtil.getTotalCacheSize()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_account_and_security -> {
                //账号与安全
                startActivity(SecurityActivity::class.java)
            }
            R.id.tv_about_us -> {
                startActivity(AboutUsActivity::class.java)
            }
            R.id.tv_cache -> {
                //清理缓存
                CacheUtil.clearAllCache()
                ToastUtil.showToast(getString(R.string.cache_cleared))
                // Reads the size again after clearing so the label shows what remains.
                mTvCache?.text = CacheUtil.getTotalCacheSize()
            }
            R.id.tv_safe_exit -> {
                //安全退出
                WarnDialog(activity, getString(R.string.confirm_exit))
                    .rightListener(object : WarnDialog.OnDialogSureClickListener {
                        // The steps run in this order. First the platform update is sent while
                        // SpUtil still holds the login. Then the local login state and push
                        // registration are cleared, an EventBean is posted on the default EventBus
                        // for any subscribers, and this screen closes.
                        override fun onDialogRightClick() {
                            //退出登录时更新账号平台
                            UserUtils.updatePlatform("logout")
                            SpUtil.logout()
                            JPushUtils.logout()
                            EventBus.getDefault().post(EventBean(2))
                            finish()
                        }
                    }).show()
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when(buttonView.id) {
            R.id.switch_store_while_broadcasting -> {
                //保存开关状态
                SpUtil.getEditor("setting").putBoolean("isSave", isChecked).apply()
            }
        }
    }


}
