/*
 * Exercises ActivityDetailsActivity through real requests: the bottom enrol button and the contact
 * phone call. details builds the screen for an id and waits for the event to load, and click
 * sleeps past the repeat-click guard before each click. The first test checks that enrolling asks
 * first, and only while the user is not enrolled. The second checks that a call waits for the
 * CALL_PHONE permission.
 */
package com.example.totomohiro.hnstudy.ui.activity

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.activity.details.ActivityDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventTest {

    @Before
    fun setUp() {
        startFresh()
    }

    private fun details(id: Int): ActivityDetailsActivity {
        val activity = Robolectric.buildActivity(ActivityDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ActivityDetailsActivity::class.java).putExtra("id", id)).setup().visible().get()
        val button = activity.findViewById<TextView>(R.id.bt_bottom)
        // Non-empty button text is taken as the sign that the event has loaded.
        idleUntil("the event") { button.text.isNotEmpty() }
        return activity
    }

    private fun click(activity: ActivityDetailsActivity, id: Int) {
        // 1.6 s is just past the 1.5 s window in which a repeated click on the same key is
        // dropped.
        Thread.sleep(1600) // the repeat guard remembers clicks across tests
        activity.findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun enrolAsksBeforeOpeningTheMiniProgramOnlyWhileNotEnrolled() {
        val open = details(1)
        click(open, R.id.bt_bottom)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("将打开微信小程序", dialog.findViewById<TextView>(com.yz.base.R.id.tv_content).text.toString())
        dialog.findViewById<TextView>(com.yz.base.R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only checks that confirming does not end in the failure toast.
        assertNotEquals("打开微信小程序失败", ShadowToast.getTextOfLatestToast())

        // enrolled: the button does nothing
        logIn(fresh = false)
        val enrolled = details(1)
        assertEquals("已报名", enrolled.findViewById<TextView>(R.id.bt_bottom).text.toString())
        // reset clears the dialog record, so a null latest dialog proves the click opened none.
        ShadowDialog.reset()
        click(enrolled, R.id.bt_bottom)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun callingTheContactWaitsForThePhonePermission() {
        val activity = details(1)
        fun call() {
            click(activity, R.id.tv_contact_phone)
            // Picks the second row of the contact dialog's list.
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.yz.base.R.id.recycler_view)
                .findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        }
        call()
        val asked = shadowOf(activity).lastRequestedPermission
        // The result below is fed back under this same request code.
        assertEquals(10001, asked.requestCode)
        // No call intent may start before the permission is granted.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(activity).nextStartedActivity?.action)
        // A denied result shows the toast asking for the dial permission.
        activity.onRequestPermissionsResult(10001, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("请添加拨号权限后重试", ShadowToast.getTextOfLatestToast())

        // With the permission granted to the app, the second call goes straight to ACTION_CALL
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        call()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertTrue(dial.dataString, dial.dataString == "tel:13900000001")
    }
}
