/*
 * Covers logout from SettingActivity, binding a class for an account without one, switching the
 * default class, and clearing the cache. An Events subscriber registered on the default EventBus
 * records posted event types, so the logout test can check what the other screens are told. The
 * binding and switching tests confirm their results in the store's students rows. The cache test
 * writes a file into cacheDir and expects the settings screen to size it and then delete it.
 */
package com.example.totomohiro.hnstudy.ui.my.setting

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.idleFor
import com.example.totomohiro.hnstudy.rows
import com.example.totomohiro.hnstudy.account
import com.example.totomohiro.hnstudy.lastToast
import com.example.totomohiro.hnstudy.clickInLatestDialog
import com.example.totomohiro.hnstudy.pickInLatestDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.ApplyStudentActivity
import com.example.totomohiro.hnstudy.ui.my.bindingclass.BinDingClassActivity
import com.example.totomohiro.hnstudy.ui.my.myclass.MyClassActivity
import com.yz.base.util.SpUtil
import com.yz.net.bean.event.EventBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings (logout), binding a class, and switching the default class. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndClassesTest {

    /**
     * Records the eventType of every EventBean posted while the subscriber is registered with the
     * EventBus.
     */
    class Events {
        val types = mutableListOf<Int>()

        @Subscribe
        fun on(event: EventBean) {
            types += event.eventType
        }
    }

    @Before
    fun setUp() = logIn()

    @Test
    fun logoutClearsTheLoginReportsItAndTellsTheOtherScreens() {
        // The subscriber is registered before the screen is built, so no event from the logout is
        // missed.
        val events = Events().also { EventBus.getDefault().register(it) }
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_safe_exit).visibility)

        activity.findViewById<View>(R.id.tv_safe_exit).performClick()
        clickInLatestDialog(R.id.tv_sure)
        // The login flag, the finishing state and the single event of type 2 are all checked
        // without waiting, so they happen during the dialog click.
        assertFalse(SpUtil.isLogin())
        assertTrue(activity.isFinishing)
        assertEquals(listOf(2), events.types)
        // The account's platform field is cleared on the server side, so it is awaited.
        idleUntil { account("zhangsan")!!["platform"] == "" }
        // Unregistering keeps later tests from adding to this subscriber.
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun bindingNeedsEveryFieldAndThenOpensTheStudentInformation() {
        logIn("13800000002", "lisi2024")
        val activity = Robolectric.buildActivity(BinDingClassActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.bindBtn).performClick()
        // Pressing bind on an empty form only shows the missing-information toast.
        assertEquals(activity.getString(R.string.infornull), lastToast())

        activity.findViewById<EditText>(R.id.bindCode).setText("110101200202024321")
        activity.findViewById<EditText>(R.id.nameText).setText("李四")
        // The pause lets pending loads run before the major picker is opened.
        idleFor(500)
        activity.findViewById<View>(R.id.majorText).performClick()
        // pickInLatestDialog(0) takes the picker's first major, which must then show in the field.
        pickInLatestDialog(0)
        assertTrue(activity.findViewById<TextView>(R.id.majorText).text.isNotEmpty())
        activity.findViewById<View>(R.id.bindBtn).performClick()

        idleUntil { activity.isFinishing }
        assertEquals(ApplyStudentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The student row with this number must now be linked to user 10002.
        val student = rows("students").first { it["studentNo"] == "S2024002" }
        assertEquals("10002", student["userId"].toString())
    }

    @Test
    fun anotherClassIsMadeTheDefault() {
        val activity = Robolectric.buildActivity(MyClassActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // At least two classes must be laid out, because row 1 is the one switched to.
        idleUntil { list.adapter!!.itemCount >= 2 && list.childCount >= 2 }
        val other = list.getChildAt(1)
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.tv_switch_to_this_class).visibility)

        other.findViewById<View>(R.id.tv_switch_to_this_class).performClick()
        clickInLatestDialog(R.id.tv_sure)
        // Confirming makes class 2 the default for student 1 in the store.
        idleUntil { rows("students").first { it["studentId"].toString() == "1" }["classId"].toString() == "2" }
        // The list reloads with the new default class as its first row.
        idleUntil { (list.getChildAt(0).findViewById<TextView>(R.id.tv_title)).text.toString() == "电子商务2402班" }
    }

    @Test
    fun cacheSizeIsShownAndClearingEmptiesTheCache() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // A 3 KB file under cacheDir/img gives the cache a size to show.
        java.io.File(app.cacheDir, "img/a.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 * 1024)) }
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val size = activity.findViewById<TextView>(R.id.tv_cache)
        assertTrue(size.text.toString().endsWith("KB"))

        size.performClick()
        // The click clears synchronously: the text reads "0K", the toast is shown and the file is
        // gone.
        assertEquals("0K", size.text.toString())
        assertEquals(activity.getString(R.string.cache_cleared), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertFalse(java.io.File(app.cacheDir, "img/a.png").exists())
    }
}
