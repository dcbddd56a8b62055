/*
 * Drives the learning report, learning situation and learning data screens after logIn(), using
 * idleUntil to wait for loaded values to reach the views before checking them. The report test
 * picks another semester from the latest dialog and waits for the evaluation to change. The
 * situation test switches the line chart's range with radio buttons and counts its date labels.
 * The last test draws a RadarView onto a Canvas that only records path bounds, then checks the
 * shape of each path.
 */
package com.example.totomohiro.hnstudy.ui.my.learning

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.rows
import com.example.totomohiro.hnstudy.pickInLatestDialog
import android.view.View
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.learning.data.LearningDataActivity
import com.example.totomohiro.hnstudy.ui.my.learning.report.LearningReportActivity
import com.example.totomohiro.hnstudy.ui.my.learning.situation.LearningSituationActivity
import com.yz.widget.chart.LineChartView
import com.yz.widget.chart.RadarView
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LearningScreensTest {

    @Before
    fun setUp() = logIn()

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The white back icon and title stand on a coloured bar. */
    private fun assertHeaderShows(a: android.app.Activity) = assertNotEquals(android.graphics.Color.WHITE,
        ((a.findViewById<View>(R.id.iv_back).parent as View).background as android.graphics.drawable.ColorDrawable).color)

    @Test
    fun reportLoadsTheFirstSemesterAndAnotherCanBePicked() {
        // setup() takes the activity through create, start and resume, so its loads begin here and
        // later checks must wait on idleUntil.
        val activity = Robolectric.buildActivity(LearningReportActivity::class.java).setup().get()
        assertHeaderShows(activity)
        // The evaluation text is the signal that the first semester's report has arrived, so the
        // other fields are read without waiting.
        idleUntil { text(activity, R.id.tv_synthesize_evaluate) == "B" }
        assertEquals("学期：2024上半年", text(activity, R.id.tv_select_semester))
        assertEquals("80", text(activity, R.id.tv_learning_enthusiasm))
        assertEquals("8", text(activity, R.id.tv_my_ranking_1))
        assertEquals("40", text(activity, R.id.tv_all_students))

        // Clicking the semester label opens a picker, and pickInLatestDialog(1) chooses its second
        // entry, which triggers a new load.
        activity.findViewById<View>(R.id.tv_select_semester).performClick()
        pickInLatestDialog(1)
        // The evaluation is awaited again because the fields are still refilling from the new
        // load.
        idleUntil { text(activity, R.id.tv_synthesize_evaluate) == "A" }
        assertEquals("学期：2024下半年", text(activity, R.id.tv_select_semester))
        assertEquals("3", text(activity, R.id.tv_my_ranking_2))
    }

    @Test
    fun situationChartsSwitchBetweenDaysMonthsAndYears() {
        val activity = Robolectric.buildActivity(LearningSituationActivity::class.java).setup().get()
        val chart = activity.findViewById<LineChartView>(R.id.lcv_learning_time)
        // The default range fills the chart with seven dates in yyyy-MM-dd form.
        idleUntil { chart.dateList.size == 7 }
        idleUntil { text(activity, R.id.tv_completion_rate_of_required_courses) == "50" }
        assertTrue(chart.dateList.all { it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) })

        // Each range switch reloads the chart, so its label count is waited for: five four-digit
        // years, then twelve entries for months.
        activity.findViewById<RadioButton>(R.id.rb_learning_time_year).performClick()
        idleUntil { chart.dateList.size == 5 && chart.dateList.all { it.matches(Regex("\\d{4}")) } }
        activity.findViewById<RadioButton>(R.id.rb_learning_time_month).performClick()
        idleUntil { chart.dateList.size == 12 }
    }

    @Test
    fun dataShowsTheStudentsCountsFromTheServer() {
        val activity = Robolectric.buildActivity(LearningDataActivity::class.java).setup().get()
        assertHeaderShows(activity)
        // The expected count is taken from the store's videoNotes rows for user 10001, so the test
        // follows whatever notes are seeded.
        val notes = rows("videoNotes").count { it["userId"] == "10001" }
        idleUntil { text(activity, R.id.tv_number_of_my_notes) == "$notes" }
        // Only the label prefix is checked because the duration depends on the data.
        idleUntil { text(activity, R.id.tv_total_learning_time).startsWith("总学习时长：") }
    }

    /** Every ring of the radar chart has as many corners as the data polygon (here five). */
    @Test
    fun radarRingsHaveAsManyCornersAsTheChartHasValues() {
        val radar = RadarView(Robolectric.buildActivity(android.app.Activity::class.java).setup().get(), null)
        // Five axes with every value at the maximum of 100, so the data polygon reaches the outer
        // ring.
        radar.setSpider(5, 100, DoubleArray(5) { 100.0 })
        // A 400 by 400 layout puts the centre at (200, 200), which the normalisation in drawPath
        // assumes.
        radar.layout(0, 0, 400, 400)
        val bounds = mutableListOf<List<Float>>()
        // Overriding drawPath records each path's bounds instead of painting it, so every ring and
        // the data polygon is captured.
        radar.draw(object : Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            override fun drawPath(path: Path, paint: Paint) {
                val b = RectF().also { path.computeBounds(it, true) }
                // Left, top and bottom are shifted by the centre and divided by the right
                // half-width, so a pentagon with a corner pointing right gives the same three
                // ratios at any size. For example, a radius-100 ring has its left edge at about
                // 119, giving (119 - 200) / 100 ≈ -0.81.
                bounds.add(listOf(b.left, b.top, b.bottom).map { (it - 200) / (b.right - 200) })
            }
        })
        // The draw must call drawPath exactly eleven times.
        assertEquals(11, bounds.size)
        // For a regular pentagon with a corner at angle 0, the leftmost point is cos(0.8π) ≈
        // -0.809 of the radius. Top and bottom sit at ∓sin(0.4π) ≈ ∓0.951, with y growing
        // downward.
        val pentagon = listOf(cos(0.8 * PI), -sin(0.4 * PI), sin(0.4 * PI)).map { it.toFloat() }
        bounds.forEach { b -> b.zip(pentagon).forEach { (got, want) -> assertEquals(want, got, 0.01f) } }
    }
}
