/*
 * Checks two thesis-defence screens after logIn(). The information screen loads the student's
 * details, refuses a commit without an English title, and after a second commit finishes with
 * RESULT_OK. By then the title and the commit flag must be written into the thesisStudents row.
 * The review-state screen shows the state text it is given, together with the matching picture.
 */
package com.example.totomohiro.hnstudy.ui.thesis

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.rows
import com.example.totomohiro.hnstudy.lastToast
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.thesis.defense.ThesisDefenseCommitInformationActivity
import com.example.totomohiro.hnstudy.ui.thesis.defense.ThesisDefenseReviewStateActivity
import com.yz.base.Constant
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThesisDefenseTest {

    @Before
    fun setUp() = logIn()

    @Test
    fun informationIsConfirmedWithTheEnglishTitleAndReportedBack() {
        val activity = Robolectric.buildActivity(ThesisDefenseCommitInformationActivity::class.java).setup().get()
        // The details load asynchronously, hence the wait; the English name is filled in
        // separately, so it gets a wait of its own.
        idleUntil { activity.findViewById<TextView>(R.id.tv_name).text.toString() == "张三" }
        assertEquals("Software Technology", activity.findViewById<TextView>(R.id.tv_major).text.toString())
        idleUntil { activity.findViewById<EditText>(R.id.et_english_name).text.toString() == "Zhang San" }

        activity.findViewById<View>(R.id.btn_commit).performClick()
        // With the English title empty, the commit only raises a toast.
        assertEquals("请输入英文论文题目", lastToast())

        activity.findViewById<EditText>(R.id.et_english_title).setText("Design of a Learning Platform")
        // Sleeps past CLICK_DELAY_TIME so the second click on the same button is not dropped as a
        // repeat of the first.
        Thread.sleep(Constant.CLICK_DELAY_TIME + 50L)
        activity.findViewById<View>(R.id.btn_commit).performClick()
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // first throws NoSuchElementException, failing the test, if no row has userId 10001.
        val row = rows("thesisStudents").first { it["userId"] == "10001" }
        assertEquals("Design of a Learning Platform", row["thesisTitleEn"])
        assertEquals("2026-07", row["graduateDate"])
        // Compared as text so that the flag passes whether it is stored as a number or a string.
        assertEquals("1", row["isCommitInformation"].toString())
    }

    @Test
    fun reviewStateShowsTheStateItIsGiven() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ThesisDefenseReviewStateActivity::class.java)
            .putExtra("defenseReviewState", "答辩未通过")
        val activity = Robolectric.buildActivity(ThesisDefenseReviewStateActivity::class.java, intent).setup().get()
        assertEquals("答辩未通过", activity.findViewById<TextView>(R.id.tv_review_state).text.toString())
        val image = activity.findViewById<android.widget.ImageView>(R.id.iv_review_state).drawable
        // createdFromResId shows which resource the drawable came from: the fail picture chosen
        // for this state text.
        assertEquals(R.mipmap.pic_thesis_defense_review_state_fail, shadowOf(image).createdFromResId)
    }
}
