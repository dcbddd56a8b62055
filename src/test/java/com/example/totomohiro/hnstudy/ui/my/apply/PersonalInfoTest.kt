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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalInfoTest {

    @Before
    fun setUp() = logIn()

    @Test
    fun theLoadedRecordIsCompletedWithCountryAndBirthplaceAndSaved() {
        val activity = Robolectric.buildActivity(InputPersonalInfoActivity::class.java).setup().get()
        idleUntil { activity.findViewById<TextView>(R.id.studentName).text.toString() == "张三" }

        activity.findViewById<View>(R.id.bt_save).performClick()
        assertEquals("请填写国籍", lastToast())

        activity.findViewById<View>(R.id.spinnerCountry).performClick()
        pickInLatestDialog(0)
        val country = activity.findViewById<TextView>(R.id.spinnerCountry).text.toString()
        assertTrue(country.isNotEmpty())

        activity.findViewById<View>(R.id.selectBornCity).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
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
        val chosen = rows("dicts").first { it["dictType"] == "country" && it["value"] == country }
        assertEquals(chosen["key"], student["country"])
        assertTrue(student["bornCity"].toString().startsWith("["))
    }
}
