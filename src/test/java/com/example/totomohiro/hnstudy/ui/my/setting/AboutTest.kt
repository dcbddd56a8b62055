/*
 * Checks the About screen and the official-account screen. The privacy entry must start
 * WebViewActivity with the agreement URL as its url extra, and the official-account entry must
 * open its own screen. A long press on that screen must save the QR image into the directory from
 * FileUtils.createRootPath(), counted before and after, and report success in a toast.
 */
package com.example.totomohiro.hnstudy.ui.my.setting

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.lastToast
import android.Manifest
import android.view.View
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.setting.about.AboutUsActivity
import com.example.totomohiro.hnstudy.ui.my.setting.about.OfficialWeChatActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.yuyh.library.imgsel.utils.FileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** About: the privacy policy page and the official account's QR code saved on a long press. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @Before
    fun setUp() = logIn()

    @Test
    fun aboutOpensThePrivacyPolicyAndTheOfficialAccount() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_privacy_policy).performClick()
        // nextStartedActivity hands back started Intents in order, so each check reads the Intent
        // from the click just before it.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://user.vendor.example/agreement", page.getStringExtra("url"))
        activity.findViewById<View>(R.id.tv_official_we_chat).performClick()
        assertEquals(OfficialWeChatActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun officialAccountCodeIsSavedOnALongPress() {
        // Storage permission is granted up front, so saving does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(OfficialWeChatActivity::class.java).setup().get()
        val dir = File(FileUtils.createRootPath())
        // listFiles() returns null while the directory does not exist, which counts as zero files.
        val before = dir.listFiles()?.size ?: 0
        activity.findViewById<View>(R.id.tv_official_wechat).performLongClick()
        assertEquals("保存成功", lastToast())
        // Exactly one file must be added by the long press.
        assertEquals(before + 1, dir.listFiles()!!.size)
    }
}
