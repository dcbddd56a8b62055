/*
 * Tests the homework answer screen in three modes chosen by the type extra: 2 takes typed answers,
 * 3 takes uploaded images, and 1 shows an answer already graded. A submit first checks the input,
 * then asks for confirmation in a dialog. It then stores the answer in the homeworkAnswers rows
 * and finishes with RESULT_OK and a success toast. The tests read the stored row back through
 * rows(), and for images they compare the uploaded bytes in StandIn's store. logIn runs before
 * each test.
 */
package com.example.totomohiro.hnstudy.ui.course

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.rows
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.course.details.homework.details.HomeworkDetailsActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeworkDetailsActivityTest {

    @Before
    fun setUp() {
        logIn()
    }

    /** The screen as the homework list or the view screen's upload entries open it. */
    private fun open(type: Int, homeworkId: Int, detail: String, answerState: Int = 0, answerId: Int = 0) =
        Robolectric.buildActivity(HomeworkDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HomeworkDetailsActivity::class.java).putExtra("type", type)
                .putExtra("homeworkId", homeworkId).putExtra("homeworkName", "作业").putExtra("homeworkDetail", detail)
                .putExtra("answerState", answerState).putExtra("homeworkAnswerId", answerId).putExtra("attach", ""))
            .setup().visible().get()

    /**
     * Taps the sure button of the most recent dialog, which is the submit confirmation in both
     * submit tests.
     */
    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(com.yz.base.R.id.tv_sure).performClick()
    }

    @Test
    fun textAnswerNeedsEveryQuestionThenIsSubmitted() {
        // Type 2 with two questions gives two answer rows, each with its own EditText.
        val activity = open(2, 1, "[\"什么是JVM？\",\"Java有哪些基本数据类型？\"]")
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_homework_submit)
        fun answer(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<EditText>(R.id.et_answer)
        val submit = activity.findViewById<View>(R.id.bt_submit)

        Thread.sleep(1600) // the repeat guard remembers clicks across tests
        // With both answers empty, the check stops at the first empty one, question 1.
        submit.performClick()
        assertEquals("请填写第1题", ShadowToast.getTextOfLatestToast())
        answer(0).setText("Java虚拟机")
        Thread.sleep(1600) // the repeat guard
        submit.performClick()
        assertEquals("请填写第2题", ShadowToast.getTextOfLatestToast())

        answer(1).setText("int、long、double等")
        Thread.sleep(1600)
        submit.performClick()
        // The confirmation dialog only appears once every answer is filled; its sure button sends
        // the answer.
        confirm()
        // The screen finishes after a successful submit, so finishing marks the end of the
        // request.
        idleUntil("the submitted answer") { activity.isFinishing }
        val saved = rows("homeworkAnswers").single { (it["homeworkId"] as Number).toInt() == 1 }
        // answerDetail is a JSON object keyed by the question text, each key holding its typed
        // answer.
        assertEquals("Java虚拟机", JSONObject(saved["answerDetail"] as String).getString("什么是JVM？"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(instrumentedPackages = ["com.example.totomohiro.hnstudy.utils"])   // its clock stands still while the picked images are compressed
    fun imageAnswerUploadsThePickedImagesAndSubmitsTheirPaths() {
        // Type 3 with one question; the upload grid starts with only its add slot, at position 0.
        val activity = open(3, 2, "[\"画出学生类的类图并上传\"]")
        val submit = activity.findViewById<View>(R.id.bt_submit)
        Thread.sleep(1600) // the repeat guard remembers clicks across tests
        submit.performClick()
        assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast())

        // the add slot opens the camera/album choice, the album opens the picker
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view_file)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_img).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val choice = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.yz.base.R.id.recycler_view)
        // Entry 1 of the choice dialog is the album, which starts the picker for a result.
        choice.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // three pictures picked together: red, green and blue
        val photos = listOf(Color.RED, Color.GREEN, Color.BLUE).map { color ->
            File(RuntimeEnvironment.getApplication().cacheDir, "class-diagram-$color.png").apply {
                // Each file is a 4 by 3 PNG filled with one colour, so the three files differ in
                // content.
                outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.absolutePath
        }
        // Hands the three absolute paths back under the "result" key, answering the picker's own
        // request intent.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", ArrayList(photos)))
        // Four items: the three uploaded images plus the add slot.
        idleUntil("the upload") { grid.adapter!!.itemCount == 4 }

        Thread.sleep(1600)
        submit.performClick()
        confirm()
        idleUntil("the submitted answer") { activity.isFinishing }
        val saved = rows("homeworkAnswers").single { (it["homeworkId"] as Number).toInt() == 2 }
        val urls = saved["answerUrl"] as String
        // Three entries, each an upload path followed by a '|', the trailing one included.
        assertTrue(urls, urls.matches(Regex("(upload/\\w+\\.\\w+\\|){3}")))
        // each picture was uploaded as its own
        assertEquals(3, urls.split("|").filter { it.isNotEmpty() }.map { StandIn.start().store.file(it)!!.toList() }.toSet().size)
        // no text answer: the key goes as JSON null, not the text "null"
        assertEquals("", saved["answerDetail"])
    }

    @Test
    fun gradedAnswerShowsTheTeachersReplyAndNoResubmission() {
        // Type 1 with answerState 1 and answer id 1 opens the seeded graded answer read-only.
        val activity = open(1, 3, "[\"写出查询所有学生的SQL\"]", answerState = 1, answerId = 1)
        val score = activity.findViewById<TextView>(R.id.tv_score)
        // The score text stays empty until the saved answer has loaded.
        idleUntil("the saved answer") { score.text.isNotEmpty() }
        assertEquals("评分：A", score.text.toString())
        assertEquals("评语：回答正确", activity.findViewById<TextView>(R.id.tv_comment).text.toString())
        // With the bottom bar gone there is no submit button, so the graded answer cannot be sent
        // again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cl_bottom).visibility)
        val question = activity.findViewById<RecyclerView>(R.id.recycler_view_homework).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("答：SELECT * FROM student", question.findViewById<TextView>(R.id.tv_answer).text.toString())
    }
}
