/*
 * Covers the Mine tab of MainActivity: the profile and achievement bubbles, daily sign-in, the
 * menu grid, the gates for logged-out and unbound students, sign-in after logging out and back in,
 * missing teacher dictionaries, and the avatar upload. openMine starts the activity and selects
 * the fourth bottom tab. text and click are fragment extensions, and click sleeps through the
 * click delay before each tap. started pops the next started intent. achievementOf10001 queries
 * the achievement endpoint directly with the stored token, so the shown figures are checked
 * against the server's.
 */
package com.example.totomohiro.hnstudy.ui.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleFor
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.main.mine.MineFragment
import com.example.totomohiro.hnstudy.ui.my.bindingclass.BinDingClassActivity
import com.example.totomohiro.hnstudy.ui.my.learning.situation.LearningSituationActivity
import com.example.totomohiro.hnstudy.ui.thesis.defense.ThesisDefenseStageActivity
import com.google.android.material.tabs.TabLayout
import com.yz.base.Constant
import com.yz.base.util.SpUtil
import com.yz.net.bean.event.EventBean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    @Before
    fun setUp() = startFresh()

    private lateinit var activity: MainActivity

    /** The Mine tab of a freshly started main screen. */
    private fun openMine(): MineFragment {
        // Each call builds a new activity and replaces the field, so started then reads the newest
        // screen.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as TabLayout
        tabs.getTabAt(3)!!.select()
        return activity.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    /**
     * Reads a TextView of the fragment's view as a plain string.
     */
    private fun MineFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /** Taps a view; waits out the anti-shake window first, as another test may just have tapped the same id. */
    private fun MineFragment.click(id: Int) {
        Thread.sleep(Constant.CLICK_DELAY_TIME.toLong())
        requireView().findViewById<View>(id).performClick()
    }

    /** The screen this tap started (skipping nothing: each tap starts one). */
    private fun started(): String? = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun boundStudentSeesTheProfileSignsInAndOpensMenus() {
        logIn()
        val mine = openMine()
        idleUntil { mine.text(R.id.tv_student_no) == "学号：S2024001" }
        assertEquals("张三", mine.text(R.id.tv_name))

        // achievement bubbles show the server's learning time and certificates
        val bubble = mine.requireView().findViewById<View>(R.id.bl_learning_achievements_data_duration)
        idleUntil { bubble.visibility == View.VISIBLE }
        val achievement = achievementOf10001()
        val ms = achievement.getLong("totalLearnTime")
        // The expected label uses the same rule: whole hours above 3600000 ms, otherwise the
        // less-than-an-hour text. Integer division drops the rest, so 7200000 gives 2 and 5400000
        // gives 1.
        assertEquals(if (ms > 3600000) String.format(activity.getString(R.string._d_hour), ms / 3600000) else activity.getString(R.string.less_than_1_hour),
            mine.text(R.id.tv_learning_achievements_data_duration))
        // The certificate bubble is expected only when certNum is positive.
        assertEquals(if (achievement.getInt("certNum") > 0) View.VISIBLE else View.GONE,
            mine.requireView().findViewById<View>(R.id.bl_learning_achievements_certificate).visibility)

        idleUntil { mine.text(R.id.tv_sign_in) == "签到" }
        mine.click(R.id.tv_sign_in)
        idleUntil { mine.text(R.id.tv_sign_in) == "已签到" }
        assertEquals(3, StandIn.start().store.where("signins", "userId", "10001").size)

        // Empties the queued intents so started returns only the screen the next tap opens.
        while (started() != null) Unit
        mine.click(R.id.tv_learning_situation)
        assertEquals(LearningSituationActivity::class.java.name, started())

        // the thesis entry is the last of the grid; the stage goes under the key the stage screen reads
        val grid = mine.requireView().findViewById<RecyclerView>(R.id.recycler_my_information)
        idleUntil { grid.adapter?.itemCount == 7 }
        // The grid is measured and laid out by hand so its holders exist; position 6 is the last
        // of its 7 entries.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 2000)
        grid.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        val thesis = shadowOf(activity).nextStartedActivity
        assertEquals(ThesisDefenseStageActivity::class.java.name, thesis.component?.className)
        // The stage is passed as an int extra, and 4 is the value expected.
        assertEquals(4, thesis.getIntExtra("stage", 0))
    }

    private fun achievementOf10001(): JSONObject {
        // The Authorization header is the stored token_type directly followed by the token, and
        // the body is an empty JSON object.
        val request = Request.Builder().url("https://api.example/haip-biz/app/achievement/info")
            .header("Authorization", SpUtil.getUser().getString("token_type", "") + SpUtil.getToken())
            .post("{}".toRequestBody("application/json".toMediaType())).build()
        // use closes the response after its body is read; the data object of the reply is
        // returned.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getJSONObject("data") }
    }

    @Test
    fun loggedOutUsersAreSentToLoginAndUnboundOnesToClassBinding() {
        val loggedOut = openMine()
        // With no login, the name field shows the login-or-register text.
        assertEquals(activity.getString(R.string.login_register), loggedOut.text(R.id.tv_name))
        while (started() != null) Unit
        loggedOut.click(R.id.iv_message)
        assertEquals(LoginActivity::class.java.name, started())

        // Logs in with the second account, which is not bound to a class.
        logIn("13800000002", "lisi2024")
        val unbound = openMine()
        idleUntil { unbound.text(R.id.tv_student_no) == activity.getString(R.string.unbound_students) }
        while (started() != null) Unit
        // For an unbound student, the sign-in tap opens class binding.
        unbound.click(R.id.tv_sign_in)
        assertEquals(BinDingClassActivity::class.java.name, started())
    }

    @Test
    fun afterLoggingOutAStudentNotYetSignedTodayCanSignIn() {
        logIn()
        val mine = openMine()
        idleUntil { mine.text(R.id.tv_student_no) == "学号：S2024001" }
        mine.click(R.id.tv_sign_in)
        idleUntil { mine.text(R.id.tv_sign_in) == "已签到" }
        // Logout plus EventBean code 2, then a login without a fresh start plus code 1, reuse the
        // same fragment. The store's sign-ins for the user are cleared in between.
        SpUtil.logout()
        EventBus.getDefault().post(EventBean(2))
        StandIn.start().store.remove("signins", "userId", "10001")   // as for the next student, or the next day
        logIn(fresh = false)
        EventBus.getDefault().post(EventBean(1))
        idleUntil { mine.text(R.id.tv_student_no) == "学号：S2024001" }
        mine.click(R.id.tv_sign_in)
        idleUntil { mine.text(R.id.tv_sign_in) == "已签到" }
        // Exactly one row means the reused fragment offered sign-in again and sent it once.
        assertEquals(1, StandIn.start().store.where("signins", "userId", "10001").size)
    }

    @Test
    fun emptyTeacherDictionariesAreNoCrash() {
        logIn()
        // The teacher-wechat dictionary data is removed before the tab opens, and the
        // contact-teacher dictionary is removed after it has loaded.
        StandIn.start().store.remove("dictData", "dictCode", "teacher_wechat")
        val mine = openMine()
        idleUntil { mine.text(R.id.tv_student_no) == "学号：S2024001" }
        // A fixed wait lets the remaining requests finish, since no view change marks them.
        idleFor(1000)
        StandIn.start().store.remove("dicts", "dictType", "contact_teacher")
        EventBus.getDefault().post(EventBean(1))
        idleFor(1000)
        // With both dictionaries gone, no teacher is stored.
        assertNull(SpUtil.getTeacher())
    }

    @Test
    fun pickedPictureIsUploadedAsTheNewAvatar() {
        logIn()
        val mine = openMine()
        idleUntil { mine.text(R.id.tv_student_no).isNotEmpty() }
        val picture = File.createTempFile("head", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        @Suppress("DEPRECATION")
        mine.onActivityResult(100, Activity.RESULT_OK, Intent().putStringArrayListExtra("result", arrayListOf(picture.path)))

        // headPic becomes an upload path once the upload answers; the account row and the bytes
        // kept by the store must then match it.
        idleUntil { SpUtil.getUser().getString("headPic", "")!!.startsWith("upload/") }
        val saved = SpUtil.getUser().getString("headPic", null)
        assertEquals(saved, StandIn.start().store.find("accounts", "userId", "10001")["headPic"])
        assertTrue(StandIn.start().store.file(saved!!)!!.contentEquals(byteArrayOf(1, 2, 3)))
    }
}
