/*
 * Drives the thesis-defence stage map, a stage's feedback list and the thesis upload, with intents
 * built by intentOf after logging in and granting storage write permission. Tests may change the
 * enrolment row for user 10001 in the store before opening a screen. They wait a fixed time with
 * idleFor for its loads, then click stage icons and collect what was started with started().
 * started drains nextStartedActivity until it returns null, so each call empties the queue. handIn
 * answers the file picker and waits for the stage-1 thesis row, returning both the screen and that
 * row.
 */
package com.example.totomohiro.hnstudy.ui.thesis

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.intentOf
import com.example.totomohiro.hnstudy.idleFor
import com.example.totomohiro.hnstudy.lastToast
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.thesis.defense.ThesisDefenseFeedbackActivity
import com.example.totomohiro.hnstudy.ui.thesis.defense.ThesisDefenseStageActivity
import com.example.totomohiro.hnstudy.ui.thesis.defense.ThesisDefenseUploadActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.yz.base.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import java.io.File

/** Thesis defence: the stage map, a stage's feedback and a thesis upload. */
@RunWith(RobolectricTestRunner::class)
class ThesisStagesTest {

    @Before
    fun setUp() {
        logIn()
        // Granted up front so picking a file for upload does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The screens the activity started so far (permission requests left out). */
    private fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.component != null }.toList()

    private fun enrolment() = StandIn.start().store.find("thesisStudents", "userId", "10001")

    @Test
    fun stageMapOpensAPassedStagesFeedbackAndKeepsLaterStagesClosed() {
        // Stage 1 with no teacher reservation: stage 0 is passed and stage 3 lies beyond the
        // current one.
        enrolment().apply { put("isUserReservationTeacher", false); put("stage", 1L) }
        val activity = Robolectric.buildActivity(ThesisDefenseStageActivity::class.java,
            intentOf(ThesisDefenseStageActivity::class.java, "stage" to 1, "xyUserId" to 10001L)).setup().get()
        idleFor(800)

        // Drains whatever was started while loading, so the click's result is read on its own.
        started(activity)
        activity.findViewById<View>(R.id.iv_stage_0).performClick()
        val opened = mutableListOf<Intent>()
        // Accumulates across polls, because each started() call empties the queue.
        idleUntil { opened.addAll(started(activity)); opened.isNotEmpty() }
        assertEquals(ThesisDefenseFeedbackActivity::class.java.name, opened.single().component!!.className)
        // The feedback screen is told which stage it shows: 0, the one clicked.
        assertEquals(0, opened.single().getIntExtra("stage", -1))

        activity.findViewById<View>(R.id.iv_stage_3).performClick()
        idleFor(300)
        // A stage past the current one starts nothing, even after 300 ms of idling.
        assertTrue(started(activity).isEmpty())
    }

    @Test
    fun withTeacherReservationTheFirstStagesOnlyShowTheTeacherMessageAndTheLaterOnesOpen() {
        val activity = Robolectric.buildActivity(ThesisDefenseStageActivity::class.java,
            intentOf(ThesisDefenseStageActivity::class.java, "stage" to 4, "xyUserId" to 10001L,
                "userReservationTeacher" to true)).setup().get()
        idleFor(800)
        assertTrue(lastToast() != "论文不存在")   // the current stage's thesis is found
        activity.findViewById<View>(R.id.iv_stage_0).performClick()
        // Under teacher reservation, stage 0 shows a dialog with the teacher message instead of
        // opening a screen.
        assertEquals(activity.getString(R.string.thesis_defense_teacher_msg),
            ShadowDialog.getLatestDialog().findViewById<TextView>(com.yz.base.R.id.tv_content).text.toString())
        idleFor(300)
        assertTrue(started(activity).isEmpty())

        // seed: stage 3 passed, stage 4 (the current one) handed in, and marked free of revision
        fun opens(id: Int): Intent {
            activity.findViewById<View>(id).performClick()
            val opened = mutableListOf<Intent>()
            idleUntil { opened.addAll(started(activity)); opened.isNotEmpty() }
            return opened.single()
        }
        assertEquals(ThesisDefenseFeedbackActivity::class.java.name, opens(R.id.iv_stage_3).component!!.className)
        assertEquals(ThesisDefenseUploadActivity::class.java.name, opens(R.id.iv_stage_4).component!!.className)
        // The review-state icon passes the state text on as the defenseReviewState extra.
        assertEquals("待审核", opens(R.id.iv_review_state).getStringExtra("defenseReviewState"))
    }

    @Test
    fun pullingToRefreshRedrawsTheStagesAndStops() {
        enrolment().apply { put("isUserReservationTeacher", false); put("stage", 1L) }
        val activity = Robolectric.buildActivity(ThesisDefenseStageActivity::class.java,
            intentOf(ThesisDefenseStageActivity::class.java, "stage" to 1, "xyUserId" to 10001L)).setup().visible().get()
        idleFor(800)
        // Changed after the first load, so only a refresh can make stage 2's picture appear.
        enrolment()["stage"] = 2L   // the next stage opened meanwhile
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        // autoRefresh returns true when a refresh starts; the two waits then require the layout to
        // pass through Refreshing and back to None.
        assertTrue(refresh.autoRefresh())
        idleUntil("the refresh") { refresh.state == RefreshState.Refreshing }
        idleUntil("the refresh to stop") { refresh.state == RefreshState.None }
        val stage2 = activity.findViewById<ImageView>(R.id.iv_stage_2).drawable
        assertEquals(R.mipmap.pic_thesis_defense_stage_2, shadowOf(stage2).createdFromResId)
    }

    @Test
    fun feedbackOfAPassedStageListsItsDocuments() {
        val activity = Robolectric.buildActivity(ThesisDefenseFeedbackActivity::class.java,
            intentOf(ThesisDefenseFeedbackActivity::class.java, "stage" to 0, "currentStage" to 1, "ratingStatus" to 2)).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The screen is made visible so layout has run and left and right are real positions.
        assertTrue(activity.findViewById<View>(R.id.tv_title).left >= activity.findViewById<View>(R.id.iv_left).right)   // title beside the back icon
        idleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(activity.getString(R.string.thesis_defense_stage_title, "选题"),
            activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // For stage 0 with current stage 1 and rating status 2, the bottom bar must be hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_bottom).visibility)
    }

    /** Opens the stage-1 upload, picks a 128-byte outline.pdf (with the path of a copy, or the document only)
     *  and waits for the thesis handed in. */
    private fun handIn(withPath: Boolean): Pair<ThesisDefenseUploadActivity, Map<String, Any?>> {
        val activity = Robolectric.buildActivity(ThesisDefenseUploadActivity::class.java,
            intentOf(ThesisDefenseUploadActivity::class.java, "stage" to 1, "currentStage" to 1, "xyUserId" to 10001L, "ratingStatus" to 0)).setup().get()
        idleFor(500)
        activity.findViewById<View>(R.id.tv_upload).performClick()
        // The upload click starts the picker for a result; its intent is answered below through
        // receiveResult.
        val picker = shadowOf(activity).nextStartedActivityForResult
        // 128 bytes of the value 7 in the cache directory, so the uploaded size can be checked
        // later.
        val doc = File(RuntimeEnvironment.getApplication().cacheDir, "outline.pdf").apply { writeBytes(ByteArray(128) { 7 }) }
        val answer = Intent().setData(Uri.fromFile(doc))
        // FILE_PATH is added only when withPath is set; without it, the screen has only the
        // document's uri to work from.
        if (withPath) answer.putExtra("FILE_PATH", doc.path)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer)
        // find with userId and stage picks out the thesis handed in for stage 1.
        idleUntil { StandIn.start().store.find("theses", "userId", "10001", "stage", 1L) != null }
        return activity to StandIn.start().store.find("theses", "userId", "10001", "stage", 1L)
    }

    @Test
    fun pickedThesisIsUploadedAndHandedInForTheCurrentStage() {
        val (_, thesis) = handIn(withPath = true)
        assertEquals("outline.pdf", thesis["thesisFileName"])
        // Handing in sets the rating status to 1, compared as text.
        assertEquals("1", thesis["ratingStatus"].toString())
        // Removing the fixed url prefix leaves the key under which the store keeps the uploaded
        // file, which must be the 128 picked bytes.
        val path = thesis["thesisUrl"].toString().removePrefix("https://cdn.studyapp.example/")
        assertEquals(128, StandIn.start().store.file(path)!!.size)
        Thread.sleep(Constant.CLICK_DELAY_TIME + 50L)
    }

    @Test
    fun aPickedDocumentWithoutItsPathIsHandedInUnderItsName() {
        val (activity, thesis) = handIn(withPath = false)   // the picker answers with the document only, no path of a copy
        assertEquals("outline.pdf", thesis["thesisFileName"])
        // Without a path, the name shown on the screen also comes from the document, and matches
        // the file's name.
        assertEquals("outline.pdf", activity.findViewById<TextView>(R.id.tv_my_file).text.toString())
        Thread.sleep(Constant.CLICK_DELAY_TIME + 50L)
    }
}
