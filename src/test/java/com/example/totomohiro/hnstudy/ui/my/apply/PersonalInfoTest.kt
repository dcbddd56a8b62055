/*
 * Robolectric tests for InputPersonalInfoActivity and InputPersonalOtherInfoActivity. They cover
 * the nationality list and the popup area chooser with province, city and county lists, used for
 * the birthplace and the residence. Each list in the chooser loads asynchronously, so pickArea
 * waits until it has enough rows before tapping. Choosing a new province must drop the city and
 * county picked before it. The saved record is read back through rows: country holds the dict key
 * rather than the shown text, and the area fields hold a JSON array string of codes.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.rows
import com.example.totomohiro.hnstudy.lastToast
import com.example.totomohiro.hnstudy.pickInLatestDialog
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputPersonalInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputPersonalOtherInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class PersonalInfoTest {

    @Before
    fun setUp() = logIn()

    @Test
    fun theLoadedRecordIsCompletedWithCountryAndBirthplaceAndSaved() {
        val activity = Robolectric.buildActivity(InputPersonalInfoActivity::class.java).setup().get()
        // The form is filled from the stored record before any save is tried.
        idleUntil { activity.findViewById<TextView>(R.id.studentName).text.toString() == "张三" }

        activity.findViewById<View>(R.id.bt_save).performClick()
        // The loaded record has no nationality, so the first save is refused.
        assertEquals("请填写国籍", lastToast())

        activity.findViewById<View>(R.id.spinnerCountry).performClick()
        // Picks the first entry of the nationality dialog.
        pickInLatestDialog(0)
        val country = activity.findViewById<TextView>(R.id.spinnerCountry).text.toString()
        assertTrue(country.isNotEmpty())

        activity.findViewById<View>(R.id.selectBornCity).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Each lower list fills only after the level above is chosen, so each list is awaited
        // before its first row is tapped.
        for (id in intArrayOf(R.id.listProvince, R.id.listCity, R.id.listCounty)) {
            val list = popup.findViewById<ListView>(id)
            idleUntil { list.adapter.count > 0 }
            list.performItemClick(null, 0, 0)
        }
        popup.findViewById<View>(R.id.determine).performClick()
        val place = activity.findViewById<TextView>(R.id.selectBornCity).text.toString()
        assertTrue(place.isNotEmpty())

        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { activity.isFinishing }
        val student = rows("students").first { it["studentId"].toString() == "1" }
        // The screen shows the dict value but stores its key; the test maps the shown text back
        // through the dicts rows with dictType country.
        val chosen = rows("dicts").first { it["dictType"] == "country" && it["value"] == country }
        assertEquals(chosen["key"], student["country"])
        // bornCity is stored as a JSON array string, so it begins with a bracket.
        assertTrue(student["bornCity"].toString().startsWith("["))
    }

    /** Opens an area chooser by its field and gives the popup. */
    private fun areas(activity: android.app.Activity, field: Int): View {
        // The chooser is a PopupWindow, so it is reached through the application shadow rather
        // than the activity's views.
        activity.findViewById<View>(field).performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    /** Taps a row of one of the chooser's lists once it has loaded. */
    private fun pickArea(popup: View, list: Int, position: Int) = popup.findViewById<ListView>(list).let {
        // Waits for more than position rows, because the list refills asynchronously after the
        // level above changes.
        idleUntil { it.adapter.count > position }
        it.performItemClick(null, position, 0)
    }

    @Test
    fun aNewProvinceDropsTheOldCityAndAnEmptyConfirmKeepsTheResidence() {
        // Seeds a residence, both its code array and its text, so the screen loads one.
        StandIn.start().store.find("students", "studentId", 1L).apply { put("liveCity", "[\"110000\"]"); put("liveCityText", "北京市") }
        val activity = Robolectric.buildActivity(InputPersonalInfoActivity::class.java).setup().get()
        val live = activity.findViewById<TextView>(R.id.selectLiveCity)
        idleUntil { live.text.toString() == "北京市" }
        activity.findViewById<View>(R.id.spinnerCountry).performClick()
        // A nationality is picked so that the final save is not refused for lacking one.
        pickInLatestDialog(0)
        // 北京市 / 北京市辖区 / 东城区, then 广东省 in its place
        val born = areas(activity, R.id.selectBornCity)
        for (list in intArrayOf(R.id.listProvince, R.id.listCity, R.id.listCounty)) pickArea(born, list, 0)
        // A second province tapped after a full pick replaces the first and drops its city and
        // county.
        pickArea(born, R.id.listProvince, 1)
        born.findViewById<View>(R.id.determine).performClick()
        assertEquals("广东省", activity.findViewById<TextView>(R.id.selectBornCity).text.toString())
        // Opening the residence chooser and confirming with nothing picked must keep the loaded
        // residence.
        areas(activity, R.id.selectLiveCity).findViewById<View>(R.id.determine).performClick()
        assertEquals("北京市", live.text.toString())

        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { activity.isFinishing }
        val student = rows("students").first { it["studentId"].toString() == "1" }
        // Both area fields end as one-element arrays: the new province alone for the birthplace,
        // and the seeded value for the residence.
        assertEquals("[\"440000\"]", student["bornCity"])
        assertEquals("[\"110000\"]", student["liveCity"])
    }

    @Test
    fun otherInformationBirthplaceKeepsItsValueOnAnEmptyConfirmAndDropsTheOldCity() {
        // Seeds a birthplace, both its code array and its text, for the other-information screen
        // to load.
        StandIn.start().store.find("students", "studentId", 1L).apply { put("bornCity", "[\"440000\"]"); put("bornCityText", "广东省") }
        val activity = Robolectric.buildActivity(InputPersonalOtherInfoActivity::class.java).setup().get()
        val born = activity.findViewById<TextView>(R.id.selectBornCity)
        idleUntil { born.text.toString() == "广东省" }
        // An empty confirm keeps the loaded birthplace.
        areas(activity, R.id.selectBornCity).findViewById<View>(R.id.determine).performClick()
        assertEquals("广东省", born.text.toString())

        val popup = areas(activity, R.id.selectBornCity)
        for (list in intArrayOf(R.id.listProvince, R.id.listCity, R.id.listCounty)) pickArea(popup, list, 0)
        // After a full three-level pick, tapping another province leaves only that province's
        // text.
        pickArea(popup, R.id.listProvince, 1)
        popup.findViewById<View>(R.id.determine).performClick()
        assertEquals("广东省", born.text.toString())
    }
}
