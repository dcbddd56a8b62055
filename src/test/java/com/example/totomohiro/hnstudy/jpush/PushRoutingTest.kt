/*
 * Checks how push messages lead to screens. An opened notification makes PushMessageService start
 * LaunchActivity, which then opens MainActivity and the course the notice names. An arrived
 * notification first shows a dialog, and confirming it starts LaunchActivity. Utils.dealNotice
 * picks a details screen from the type in a notice's extra JSON. Started activities are read off
 * Robolectric's queue.
 */
package com.example.totomohiro.hnstudy.jpush

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import cn.jpush.android.api.JPushInterface
import com.example.totomohiro.hnstudy.ui.activity.details.ActivityDetailsActivity
import com.example.totomohiro.hnstudy.ui.audition.details.AuditionDetailsActivity
import com.example.totomohiro.hnstudy.ui.cms.CmsDetailsActivity
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.launch.LaunchActivity
import com.example.totomohiro.hnstudy.ui.main.MainActivity
import com.example.totomohiro.hnstudy.ui.notice.details.NoticeDetailsActivity
import com.example.totomohiro.hnstudy.ui.notice.list.NoticeListActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.yz.base.ContextHolder
import com.yz.base.util.SpUtil
import com.yz.net.bean.notice.Notice
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushRoutingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ContextHolder.setApplicationContext(app)
        // Each test begins as a returning, logged-in user: FIRST is false and a token is saved
        // with its type.
        SpUtil.getEditor("setting").putBoolean("FIRST", false).commit()
        SpUtil.getEditor("user").putString("token", "abc").putString("token_type", "bearer ").commit()
    }

    /**
     * The notice is encoded twice: its JSON becomes the string json inside extras, and extras is
     * itself a JSON string.
     */
    private fun push(kind: String, notice: JSONObject) = Intent(JPushInterface.ACTION_RECEIVER)
        .putExtra("kind", kind).putExtra("msgId", "m1").putExtra("title", "课程通知").putExtra("content", "新课上线")
        .putExtra("extras", JSONObject().put("json", notice.toString()).toString())

    /**
     * extra is itself a JSON string. Type 3 with id 42 names a course, as the routing test below
     * shows.
     */
    private fun courseNotice() = JSONObject().put("noticeId", 9).put("title", "课程通知")
        .put("extra", JSONObject().put("id", "42").put("type", 3).toString())

    /**
     * Drains every activity started so far; nextStartedActivity returns null when the queue is
     * empty, which ends the sequence. Each call also empties the queue, so the next call sees only
     * new starts.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    @Test
    fun openedNotificationGoesThroughLaunchToTheCourseItNames() {
        PushMessageService().onReceive(app, push("notification_opened", courseNotice()))
        // single fails if the service starts anything besides Launch.
        val launch = started().single()
        assertEquals(LaunchActivity::class.java.name, launch.component?.className)
        // The notification title is passed on to Launch under JPush's content title key.
        assertEquals("课程通知", launch.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"))

        // Launch routes on the main looper, and 300 ms of looper time lets its posted starts
        // happen.
        Robolectric.buildActivity(LaunchActivity::class.java, launch).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val screens = started()
        assertTrue(screens.any { it.component?.className == MainActivity::class.java.name })
        val course = screens.single { it.component?.className == CourseDetailsActivity::class.java.name }
        // The id arrives as the string "42" and is passed on as a long.
        assertEquals(42L, course.getLongExtra("courseId", 0))
    }

    @Test
    fun arrivedNotificationAsksFirstAndConfirmingOpensLaunch() {
        val front = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The dialog is shown over a current activity, so one is registered first.
        ContextHolder.setCurrentActivity(front)
        // Empties the queue of the activity just built, so the single below sees only the launch.
        started()
        PushMessageService().onReceive(app, push("notification", courseNotice()))
        // idle lets the dialog the service posted appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.yz.base.R.id.tv_sure).performClick()
        assertEquals(LaunchActivity::class.java.name, started().single().component?.className)
    }

    @Test
    fun noticeRoutesByTheTypeInItsExtra() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fun route(notice: Notice?): Intent {
            Utils.dealNotice(notice, activity)
            // The start is read from the activity passed to dealNotice.
            return shadowOf(activity).nextStartedActivity
        }
        fun typed(type: Int) = Notice(noticeId = 5, extra = JSONObject().put("id", "8").put("type", type).toString())

        // A null notice, or a noticeId of 0, opens the notice list.
        assertEquals(NoticeListActivity::class.java.name, route(null).component?.className)
        assertEquals(NoticeListActivity::class.java.name, route(Notice(noticeId = 0)).component?.className)
        // A notice with an id but no extra opens its details, keyed by noticeId as a long.
        route(Notice(noticeId = 5)).let {
            assertEquals(NoticeDetailsActivity::class.java.name, it.component?.className)
            assertEquals(5L, it.getLongExtra("noticeId", 0))
        }
        // Types 1 to 4 open activity, CMS, course and audition details. Each passes id 8 under its
        // own key and type.
        assertEquals(8, route(typed(1)).also { assertEquals(ActivityDetailsActivity::class.java.name, it.component?.className) }.getIntExtra("id", 0))
        assertEquals(8, route(typed(2)).also { assertEquals(CmsDetailsActivity::class.java.name, it.component?.className) }.getIntExtra("cmsId", 0))
        assertEquals(8L, route(typed(3)).also { assertEquals(CourseDetailsActivity::class.java.name, it.component?.className) }.getLongExtra("courseId", 0))
        assertEquals(8, route(typed(4)).also { assertEquals(AuditionDetailsActivity::class.java.name, it.component?.className) }.getIntExtra("trialId", 0))
        // Any other type, such as 9, falls back to the notice's own details with noticeId 5.
        assertEquals(5L, route(typed(9)).also { assertEquals(NoticeDetailsActivity::class.java.name, it.component?.className) }.getLongExtra("noticeId", 0))
    }
}
