/*
 * Robolectric tests that drive the student application hub (ApplyStudentActivity), the signature
 * board AutographActivity started with no extras, and the declaration screen IDeclareActivity,
 * then read the stored student record through rows to see what each screen saved. setUp logs in
 * and grants external-storage write before every test, so the hub opens its signing dialog without
 * asking; only the permission test denies it again. A signature goes from the board back to its
 * caller as a comma-separated nameImg extra with result code 200. The hub and the declaration
 * screen split that string into a first and a second signature path. The sign helper needs a
 * created activity, because it looks up the board and the save button by id.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import com.example.totomohiro.hnstudy.offline
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.idleFor
import com.example.totomohiro.hnstudy.rows
import com.example.totomohiro.hnstudy.lastToast
import com.example.totomohiro.hnstudy.clickInLatestDialog
import com.example.totomohiro.hnstudy.row
import androidx.recyclerview.widget.RecyclerView
import android.Manifest
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.autograph.AutographActivity
import com.example.totomohiro.hnstudy.ui.my.apply.declare.IDeclareActivity
import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputPersonalOtherInfoActivity
import com.yz.base.util.SpUtil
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

/** The application hub, the signature board in its two-signature mode, and the declaration. */
@RunWith(RobolectricTestRunner::class)
class DeclarationTest {

    @Before
    fun setUp() {
        // The tests that assert on student() expect this default login to write to the record with
        // studentId 1; hubGatesTheOptionalSectionsUntilTheBasicInformationExists logs in again
        // with another account.
        logIn()
        // Granted up front so the hub skips its permission prompt;
        // hubOffersTheSigningDialogOnceStorageIsGranted denies it again to reach that prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Reads the rows again on every call, so idleUntil conditions built on it see later writes.
     * The id is compared as a string because the stored value can be a number, as the 1L lookups
     * on the store show. first throws if no row matches.
     */
    private fun student() = rows("students").first { it["studentId"].toString() == "1" }

    /** Draws a stroke on the board and saves it. */
    private fun sign(activity: AutographActivity) {
        val board = activity.findViewById<View>(R.id.iv)
        // All three events share one down time and event time t; only the action and x change.
        val t = SystemClock.uptimeMillis()
        // The stroke is DOWN at x=10, MOVE to x=40, UP at x=40, all at y=20. The MOVE is what
        // gives it length: the contract test shows that a DOWN and UP alone count as an empty
        // signature.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20f, 0))
        }
        // Saving starts an upload, so callers wait for the title change or for the activity to
        // finish instead of asserting straight away.
        activity.findViewById<View>(R.id.btn_save).performClick()
    }

    @Test
    fun hubGatesTheOptionalSectionsUntilTheBasicInformationExists() {
        // This account replaces the setUp login, and the test relies on its record having no basic
        // information yet.
        logIn("13800000002", "lisi2024")
        val activity = Robolectric.buildActivity(ApplyStudentActivity::class.java).setup().get()
        idleFor(500)
        activity.findViewById<View>(R.id.tv_other_information_optional).performClick()
        assertEquals("请先填写基本信息", lastToast())
        // Nothing was started, so the gate blocks navigation as well as showing the toast.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun hubAsksForTheDeclarationAndShowsBothSignaturesItGetsBack() {
        val activity = Robolectric.buildActivity(ApplyStudentActivity::class.java).setup().get()
        // With storage granted the hub opens its signing dialog on start; the test waits until the
        // dialog holding nameEnEdit is up.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.nameEnEdit) != null }
        activity.findViewById<View>(R.id.tv_other_information_optional).performClick()
        // With basic information present the optional section opens
        // InputPersonalOtherInfoActivity. nextStartedActivity also removes that intent, so the
        // query below sees only the board.
        assertEquals(InputPersonalOtherInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Tapping the dialog's nameEnEdit field starts the board for a result, and the test
        // expects request code 300.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.nameEnEdit).performClick()
        val board = shadowOf(activity).nextStartedActivityForResult
        assertEquals(300, board.requestCode)
        // Two paths joined by a comma: the first shows in nameImg and is stored as declarant, and
        // the second shows in nameEnImg and is stored as declarantEn.
        shadowOf(activity).receiveResult(board.intent, 200, Intent().putExtra("nameImg", "upload/a.png,upload/b.png"))
        idleFor(300)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.nameImg).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.nameEnImg).visibility)

        // with a date the declaration is sent: both signatures and the date as the record's timestamp
        dialog.findViewById<View>(R.id.dateEdit).performClick()
        // Confirms the date picker with its preselected date, which the record later holds as a
        // positive statementDate.
        clickInLatestDialog(R.id.tv_confirm)
        dialog.findViewById<View>(R.id.submitBtn).performClick()
        // Waits on the second path, then checks declarant and statementDate without waiting, since
        // both are written by the same submit.
        idleUntil { student()["declarantEn"] == "upload/b.png" }
        assertEquals("upload/a.png", student()["declarant"])
        assertTrue(student()["statementDate"].toString().toLong() > 0)
    }

    @Test
    fun boardInApplicationModeCollectsTheNameAndThePinyinSignature() {
        // With no type extra the board collects two signatures in turn.
        val activity = Robolectric.buildActivity(AutographActivity::class.java).setup().get()
        sign(activity)
        // The second stroke is drawn only after the title switches to the pinyin board string,
        // which happens once the first save has gone through.
        idleUntil { activity.findViewById<TextView>(R.id.title).text.toString() == activity.getString(R.string.pinyin_signature_board) }
        sign(activity)
        idleUntil { activity.isFinishing }
        // 200 is the same result code the other tests feed back to the hub and to IDeclareActivity
        // through receiveResult.
        assertEquals(200, shadowOf(activity).resultCode)
        val images = shadowOf(activity).resultIntent.getStringExtra("nameImg")!!.split(",")
        assertEquals(2, images.size)
        // Every returned path must resolve to a stored file, so both images were really uploaded
        // and not only named.
        images.forEach { assertTrue(StandIn.start().store.file(it) != null) }
    }

    @Test
    fun boardAfterAFailedFirstUploadStillTakesTheNameFirst() {
        val activity = Robolectric.buildActivity(AutographActivity::class.java).setup().get()
        // Inside offline the first upload fails. The test waits for the error toast before leaving
        // the block, so the failure happens while offline.
        offline {   // the first upload fails
            sign(activity)
            idleUntil { lastToast() != null }
        }
        // Back online, this stroke must still count as the first signature: the title changes to
        // the pinyin board only after it.
        sign(activity)
        idleUntil { activity.findViewById<TextView>(R.id.title).text.toString() == activity.getString(R.string.pinyin_signature_board) }
        sign(activity)
        idleUntil { activity.isFinishing }
        val images = shadowOf(activity).resultIntent.getStringExtra("nameImg")!!.split(",")
        images.forEach { assertTrue(StandIn.start().store.file(it) != null) }
    }

    @Test
    fun hubOffersTheSigningDialogOnceStorageIsGranted() {
        // With storage denied, the hub first shows a confirm dialog from the base library
        // (tv_sure) instead of the signing dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(ApplyStudentActivity::class.java).setup().get()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(com.yz.base.R.id.tv_sure) != null }
        clickInLatestDialog(com.yz.base.R.id.tv_sure)
        val asked = shadowOf(activity).lastRequestedPermission
        // The test expects request code 7771 and replays the result below with that same code.
        assertEquals(7771, asked.requestCode)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // IntArray fills with zeros, and 0 is PERMISSION_GRANTED, so the replayed result grants
        // every requested permission, matching the grant made on the application shadow just
        // before.
        activity.onRequestPermissionsResult(7771, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.nameEdit) != null)
    }

    @Test
    fun aSignatureResultWithOneImageLeavesTheSecondEmpty() {
        val hub = Robolectric.buildActivity(ApplyStudentActivity::class.java).setup().get()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.nameEdit) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.nameEdit).performClick()
        // A single path without a comma: the first signature image is still shown.
        shadowOf(hub).receiveResult(shadowOf(hub).nextStartedActivityForResult.intent, 200, Intent().putExtra("nameImg", "upload/a.png"))
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.nameImg).visibility)

        // IDeclareActivity gets the studentId as a string extra.
        val declare = Robolectric.buildActivity(IDeclareActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IDeclareActivity::class.java).putExtras(bundleOf("studentId" to "1"))).setup().get()
        declare.findViewById<View>(R.id.reSign).performClick()
        // "upload/a.png,".split(",") gives ["upload/a.png", ""], so the second signature arrives
        // empty.
        shadowOf(declare).receiveResult(shadowOf(declare).nextStartedActivityForResult.intent, 200, Intent().putExtra("nameImg", "upload/a.png,"))
        declare.findViewById<View>(R.id.bt_save).performClick()
        // No date has been picked on this screen either; the same toast covers a missing declarant
        // and a missing date.
        assertEquals("请填写申明人和日期", lastToast())
    }

    @Test
    fun declarationIsSavedWithItsDateAndTheCheckListsWhatIsDeclared() {
        val activity = Robolectric.buildActivity(IDeclareActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IDeclareActivity::class.java).putExtras(bundleOf("studentId" to "1"))).setup().get()
        idleFor(300)
        // Saving before any signature or date is refused with a toast, and the screen stays open.
        activity.findViewById<View>(R.id.bt_save).performClick()
        assertEquals("请填写申明人和日期", lastToast())

        activity.findViewById<View>(R.id.reSign).performClick()
        val board = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(board.intent, 200, Intent().putExtra("nameImg", "upload/a.png,upload/b.png"))
        activity.findViewById<View>(R.id.dateEdit).performClick()
        clickInLatestDialog(R.id.tv_confirm)
        // Thread.sleep passes real wall-clock time before the save tap; idling the looper does not
        // do that.
        Thread.sleep(1600)
        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { activity.isFinishing }
        // declarant takes the first of the two returned paths.
        assertEquals("upload/a.png", student()["declarant"])
        assertTrue(student()["statementDate"].toString().toLong() > 0)

        // the check: the missing parts are listed (and the forms told to mark them); a complete application closes the screen with the message
        val check = Robolectric.buildActivity(IDeclareActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IDeclareActivity::class.java).putExtras(bundleOf("studentId" to "1"))).setup().get()
        // The check runs against the record as it stands. Here three sections are missing, and the
        // first row listed is 证件照片.
        check.findViewById<View>(R.id.submitStudentBtn).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.listAgreement)?.adapter?.itemCount == 3 }
        val missing = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.listAgreement)
        assertEquals("证件照片", row(missing, 0).findViewById<TextView>(R.id.tv_title).text.toString())
        // The check sets isSubmit in the apply shared preferences even though the application is
        // still incomplete.
        assertTrue(SpUtil.getSp("apply").getBoolean("isSubmit", false))

        // Filling idCardFront, studentPic and email straight into the stored record clears the
        // three missing items, so a new screen sees a complete application.
        StandIn.start().store.find("students", "studentId", 1L).apply {
            put("idCardFront", "upload/a.png"); put("studentPic", "upload/b.png"); put("email", "zs@example.com")
        }
        val again = Robolectric.buildActivity(IDeclareActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IDeclareActivity::class.java).putExtras(bundleOf("studentId" to "1"))).setup().get()
        Thread.sleep(1600)
        again.findViewById<View>(R.id.submitStudentBtn).performClick()
        // The completion message shows in the base library's dialog through its tv_content view.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.yz.base.R.id.tv_content)?.text?.toString() == "申请信息已完善" }
        clickInLatestDialog(com.yz.base.R.id.tv_sure)
        // Confirming that dialog closes the declaration screen.
        assertTrue(again.isFinishing)
    }
}
