package com.example.totomohiro.hnstudy.ui.launch

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.main.MainActivity
import com.example.totomohiro.hnstudy.ui.notice.details.NoticeDetailsActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    @Before
    fun setUp() = startFresh()

    private fun launch(intent: Intent? = null): LaunchActivity {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return activity
    }

    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()

    @Test
    fun firstRunAgreementOpensTheLegalPagesAndAgreeingLeadsToTheGuide() {
        val activity = launch()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        dialogClick(R.id.tv_agreement)
        assertEquals("https://user.vendor.example/agreement",
            shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        dialogClick(R.id.tv_privacy_policy)
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, privacy.component?.className)
        assertEquals("https://user.vendor.example/privacyPolicy", privacy.getStringExtra("url"))

        dialogClick(R.id.tv_confirm)
        assertEquals(FirstOpenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertFalse(SpUtil.getSp("setting").getBoolean("FIRST", true))
    }

    @Test
    fun decliningClosesTheAppAndAsksAgainNextTime() {
        val activity = launch()
        dialogClick(R.id.tv_cancel)
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(SpUtil.getSp("setting").getBoolean("FIRST", false))
    }

    @Test
    fun laterStartsGoToTheMainScreenLoggedInOrNot() {
        SpUtil.getEditor("setting").putBoolean("FIRST", false).commit()
        val loggedOut = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(loggedOut).nextStartedActivity.component?.className)
        assertTrue(loggedOut.isFinishing)

        SpUtil.getEditor("user").putString("token", "t").commit()
        val loggedIn = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(loggedIn).nextStartedActivity.component?.className)
        assertTrue(loggedIn.isFinishing)
    }

    @Test
    fun pushOpenedWhileLoggedInLeadsToTheNoticeItNames() {
        SpUtil.getEditor("setting").putBoolean("FIRST", false).commit()
        SpUtil.getEditor("user").putString("token", "t").commit()
        val notice = JSONObject().put("noticeId", 2).put("title", "通知").put("extra", "").toString()
        val intent = Intent(RuntimeEnvironment.getApplication(), LaunchActivity::class.java)
            .putExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", JSONObject().put("json", notice).toString())
        val activity = launch(intent)
        val details = shadowOf(activity).nextStartedActivity      // the latest start comes first
        assertEquals(NoticeDetailsActivity::class.java.name, details.component?.className)
        assertEquals(2L, details.getLongExtra("noticeId", 0))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun guideShowsTheOpenButtonOnlyOnTheLastPageAndItLeadsToTheMainScreen() {
        val guide = Robolectric.buildActivity(FirstOpenActivity::class.java).setup().get()
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pagerFirst)
        val open = guide.findViewById<View>(R.id.openBtn)
        assertEquals(View.GONE, open.visibility)
        pager.currentItem = 2
        assertEquals(View.VISIBLE, open.visibility)
        open.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component?.className)
    }
}
