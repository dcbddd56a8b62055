/*
 * Drives the events list and an event's details screen under Robolectric, against the data that
 * startFresh resets before every test. The first test follows the whole path. The list loads three
 * events and labels each by its status. A tap starts the details screen with the event id. That
 * screen shows the enrol label, the price and the contact, and the contact's phone entry copies
 * the number through a choice dialog. The second test logs in as an enrolled user and checks that
 * the same button then shows the enrolled label.
 */
package com.example.totomohiro.hnstudy.ui.activity

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.activity.details.ActivityDetailsActivity
import com.example.totomohiro.hnstudy.ui.activity.list.ActivityListActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EventsTest {

    @Before
    fun setUp() {
        startFresh()
    }

    /**
     * Builds the details screen for one event id, passed as the "id" extra, and takes it through
     * create, start, resume and visible so that its views can be found and clicked.
     */
    private fun details(id: Int) = Robolectric.buildActivity(ActivityDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ActivityDetailsActivity::class.java).putExtra("id", id)).setup().visible().get()

    @Test
    fun listOpensAnEventWhoseDetailsOfferEnrolmentAndTheContact() {
        val list = Robolectric.buildActivity(ActivityListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ActivityListActivity::class.java)).setup().visible().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // The rows arrive after setup, so the test waits until all three are bound before it reads
        // any view holder.
        idleUntil("the events") { rows.adapter!!.itemCount == 3 }
        fun status(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.tv_status).text.toString()
        assertEquals("报名中", status(0))
        assertEquals("已结束", status(1))   // its dates are past
        // Clicking row 0 only records the intent in the shadow, so the details screen for the same
        // id 1 is built separately below.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(1, shadowOf(list).nextStartedActivity.getIntExtra("id", 0))

        val activity = details(1)
        val button = activity.findViewById<TextView>(R.id.bt_bottom)
        // The button text stays empty until the event has loaded, so a non-empty text marks that
        // load.
        idleUntil("the event") { button.text.isNotEmpty() }
        assertEquals("编程马拉松", activity.findViewById<TextView>(R.id.activity_name).text.toString())
        assertEquals("我要报名", button.text.toString())
        // the approval flag is on: the price shows
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_price).visibility)
        assertEquals("王老师", activity.findViewById<TextView>(R.id.tv_contact).text.toString())

        Thread.sleep(1600) // the repeat guard remembers clicks across tests
        activity.findViewById<View>(R.id.tv_contact_phone).performClick()
        // Idling the main looper lets the dialog posted by the contact click appear before it is
        // looked up; its first entry is the one that copies the number.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.yz.base.R.id.recycler_view)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("13900000001", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun anEnrolledUserSeesItOnTheButton() {
        logIn(fresh = false)
        val button = details(1).findViewById<TextView>(R.id.bt_bottom)
        idleUntil("the event") { button.text.isNotEmpty() }
        assertEquals("已报名", button.text.toString())
    }
}
