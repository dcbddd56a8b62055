/*
 * Exercises PopupUtils on a bare AppCompatActivity. The festival ad popup dims the window, opens
 * the shop in WebViewActivity when its image is tapped, and then gives way to the festival popup.
 * Closing the festival popup records its id in the setting preferences, so that festival is not
 * shown again. The sign-in popup shows a day count. Popups are read back through the application
 * shadow's latest popup window, and the setting preferences are cleared before each test so a
 * festival closed earlier does not hide this one.
 */
package com.example.totomohiro.hnstudy.utils

import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.idleFor
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        startFresh()
        SpUtil.getEditor("setting").clear().commit()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A plain FrameLayout gives the popups a content view to attach to.
        activity.setContentView(FrameLayout(activity))
    }

    private fun latestPopup(): PopupWindow? = shadowOf(app).latestPopupWindow

    /** The close control is not white on the white popup. */
    private fun closeShows() = assertNotEquals(android.graphics.Color.WHITE,
        (latestPopup()!!.contentView.findViewById<ImageView>(R.id.closeBtn).background as android.graphics.drawable.ColorDrawable).color)

    @Test
    fun adFirstThenTodaysFestivalWhichIsShownOnlyOnce() {
        PopupUtils.showFestivalAdPopup(activity)
        // The ad appears only after an asynchronous load, so the test polls. While the ad shows,
        // the window alpha is 0.7.
        idleUntil("the ad") { latestPopup()?.isShowing == true }
        val ad = latestPopup()!!
        assertEquals(0.7f, activity.window.attributes.alpha)

        // Tapping the image starts WebViewActivity on the shop page and also dismisses the ad,
        // which restores the alpha to 1.
        ad.contentView.findViewById<ImageView>(R.id.iv_img).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://h5.shop.example/", web.getStringExtra("url"))
        assertFalse(ad.isShowing)
        assertEquals(1f, activity.window.attributes.alpha)

        // The festival popup is a new window, so it is recognised by not being the ad.
        idleUntil("the festival") { latestPopup() !== ad && latestPopup()?.isShowing == true }
        closeShows()
        latestPopup()!!.contentView.findViewById<ImageView>(R.id.closeBtn).performClick()
        // Closing stores the shown festival's id, here 2, in the festivalId string set.
        assertEquals(setOf("2"), SpUtil.getSp("setting").getStringSet("festivalId", null))

        val closed = latestPopup()
        // With id 2 stored, a second request shows nothing. For 1.5 seconds the latest popup stays
        // the closed one.
        PopupUtils.showFestivalPopup(activity)
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(latestPopup() === closed)
        assertFalse(closed!!.isShowing)
    }

    @Test
    fun signInPopupShowsTheDays() {
        PopupUtils.signInShow(activity, "7")
        assertEquals("7", latestPopup()!!.contentView.findViewById<TextView>(R.id.text).text.toString())
        closeShows()
        latestPopup()!!.contentView.findViewById<ImageView>(R.id.closeBtn).performClick()
        assertFalse(latestPopup()!!.isShowing)
    }

    @Test
    fun noPopupOnAScreenClosedBeforeTheAnswer() {
        PopupUtils.showFestivalAdPopup(activity)
        // Finishing the screen before the answer arrives must stop the popup entirely, so no
        // window is ever created.
        activity.finish()
        idleFor(1500)
        assertNull(latestPopup())
    }
}
