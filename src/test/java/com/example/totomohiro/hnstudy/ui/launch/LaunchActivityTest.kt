/*
 * Tests the start-up screen LaunchActivity and the guide FirstOpenActivity, reaching
 * LaunchActivity through the manifest's MAIN/LAUNCHER entry as the home screen would. Each test
 * begins with startFresh, and the FIRST flag in the setting preferences decides the path. While
 * the flag is unset, the agreement dialog shows: its links open WebViewActivity, and its confirm
 * and cancel buttons are checked. Once the flag is false, the app routes to MainActivity whether
 * logged in or not, and a push extra that names a notice also opens NoticeDetailsActivity. routed
 * pops the next started intent and prints where the start led.
 */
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

    /** The manifest's launcher entry (MAIN / LAUNCHER), as the home screen starts the app. */
    private fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() asserts that exactly one activity answers the launcher intent; the class check
        // then proves it is LaunchActivity.
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        assertEquals(LaunchActivity::class.java.name, launcher.name)
        // setClassName makes the intent explicit for the resolved component while keeping the MAIN
        // action and LAUNCHER category on it.
        return main.setClassName(launcher.packageName, launcher.name)
    }

    /** The screen the activity went to, also printed (README: the app's start and where it routes). */
    private fun routed(from: android.app.Activity): Intent? = shadowOf(from).nextStartedActivity.also {
        // it is null when nothing was started, which prints as (closed).
        println("[start] ${from.javaClass.simpleName} -> ${it?.component?.className?.substringAfterLast('.') ?: "(closed)"}")
    }

    private fun launch(intent: Intent = launcherIntent()): LaunchActivity {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        // Advances the main looper by 300 ms, so tasks posted within that time run before the test
        // inspects dialogs or started intents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return activity
    }

    /**
     * Looks only in the newest dialog, so the agreement dialog must be the last one shown.
     */
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()

    @Test
    fun firstRunAgreementOpensTheLegalPagesAndAgreeingLeadsToTheGuide() {
        val activity = launch()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        dialogClick(R.id.tv_agreement)
        // nextStartedActivity takes the started intents off one at a time, so each link click is
        // checked against its own start.
        assertEquals("https://user.vendor.example/agreement",
            shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        dialogClick(R.id.tv_privacy_policy)
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, privacy.component?.className)
        assertEquals("https://user.vendor.example/privacyPolicy", privacy.getStringExtra("url"))

        dialogClick(R.id.tv_confirm)
        assertEquals(FirstOpenActivity::class.java.name, routed(activity)?.component?.className)
        assertTrue(activity.isFinishing)
        // With a default of true, an unset key would fail this check, so agreeing must have stored
        // false.
        assertFalse(SpUtil.getSp("setting").getBoolean("FIRST", true))
    }

    @Test
    fun decliningClosesTheAppAndAsksAgainNextTime() {
        val activity = launch()
        dialogClick(R.id.tv_cancel)
        assertTrue(activity.isFinishing)
        assertNull(routed(activity))
        // With a default of false, this holds only if true was actually stored, so declining keeps
        // FIRST set and the dialog comes back at the next launch.
        assertTrue(SpUtil.getSp("setting").getBoolean("FIRST", false))
    }

    @Test
    fun laterStartsGoToTheMainScreenLoggedInOrNot() {
        // commit() writes synchronously, so the flag is in place before the launch reads it.
        SpUtil.getEditor("setting").putBoolean("FIRST", false).commit()
        val loggedOut = launch()
        assertEquals(MainActivity::class.java.name, routed(loggedOut)?.component?.className)
        assertTrue(loggedOut.isFinishing)

        // Only a token is added, and the route must stay the same as in the logged-out case.
        SpUtil.getEditor("user").putString("token", "t").commit()
        val loggedIn = launch()
        assertEquals(MainActivity::class.java.name, routed(loggedIn)?.component?.className)
        assertTrue(loggedIn.isFinishing)
    }

    @Test
    fun pushOpenedWhileLoggedInLeadsToTheNoticeItNames() {
        SpUtil.getEditor("setting").putBoolean("FIRST", false).commit()
        SpUtil.getEditor("user").putString("token", "t").commit()
        val notice = JSONObject().put("noticeId", 2).put("title", "通知").put("extra", "").toString()
        // The extra is nested: its JSON holds the notice JSON as a string under json, and the key
        // is used exactly as spelled.
        val intent = launcherIntent().putExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", JSONObject().put("json", notice).toString())
        val activity = launch(intent)
        val details = routed(activity)!!                           // the latest start comes first
        assertEquals(NoticeDetailsActivity::class.java.name, details.component?.className)
        assertEquals(2L, details.getLongExtra("noticeId", 0))
        // The next intent in the queue is MainActivity, so both screens were started, with the
        // notice started after the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun guideShowsTheOpenButtonOnlyOnTheLastPageAndItLeadsToTheMainScreen() {
        val guide = Robolectric.buildActivity(FirstOpenActivity::class.java).setup().get()
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pagerFirst)
        val open = guide.findViewById<View>(R.id.openBtn)
        // The open button stays hidden until the pager reaches index 2, which must be the last
        // page for it to show.
        assertEquals(View.GONE, open.visibility)
        pager.currentItem = 2
        assertEquals(View.VISIBLE, open.visibility)
        open.performClick()
        assertEquals(MainActivity::class.java.name, routed(guide)?.component?.className)
    }
}
