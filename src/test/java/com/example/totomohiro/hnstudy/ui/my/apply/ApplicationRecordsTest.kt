/*
 * Tests the student application's record screens for education, honours, languages, training
 * certificates and work, with a user logged in before each test. open builds an activity whose
 * intent carries studentId "1". type fills an EditText, pick taps a field and confirms the picker
 * dialog it opens, and listOf finds a RecyclerView. Results are checked through rows of StandIn's
 * store tables and the toasts the forms show. Edit forms are opened by replaying the intent a row
 * tap started into a new activity.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.idleFor
import com.example.totomohiro.hnstudy.rows
import com.example.totomohiro.hnstudy.lastToast
import com.example.totomohiro.hnstudy.clickInLatestDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.educationModel.AddEducationActivity
import com.example.totomohiro.hnstudy.ui.my.apply.educationModel.InputEducationInfoActivity
import android.app.Activity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel.AddHonorActivity
import com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel.InputHonorInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel.AddLanguageActivity
import com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel.InputLanguageInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.trainingCertModel.InputTrainingCertInfoActivity
import com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel.AddWorkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIn

/** The application's record lists and forms (education, honours, languages, training certificates, work). */
@RunWith(RobolectricTestRunner::class)
class ApplicationRecordsTest {

    @Before
    fun setUp() = logIn()

    /**
     * The student id travels as a string extra; the saved rows later hold it as the student they
     * belong to.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>): T = Robolectric.buildActivity(
        cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("studentId", "1")
    ).setup().get()

    private fun type(activity: android.app.Activity, id: Int, text: String) =
        activity.findViewById<EditText>(id).setText(text)

    /**
     * Tapping the field opens a picker dialog, and confirming it accepts whatever choice it shows
     * first.
     */
    private fun pick(activity: android.app.Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        clickInLatestDialog(R.id.tv_confirm)
    }

    private fun listOf(activity: android.app.Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    @Test
    fun educationListShowsTheRecordsATapEditsOneAndALongPressDeletesOne() {
        val activity = open(InputEducationInfoActivity::class.java)
        val list = listOf(activity, R.id.recyclerEducation)
        // the row shows the education's label, as the form does
        idleUntil { list.childCount == 1 && list.getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString() == "理科  高中" }
        assertEquals("示范中学", list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())

        // The row tap starts the edit form, which is built from that intent so it opens on the
        // tapped record.
        list.getChildAt(0).performClick()
        val form = Robolectric.buildActivity(AddEducationActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The form fills in asynchronously, so the poll waits for the education label before
        // editing.
        idleUntil { form.findViewById<TextView>(R.id.education).text.toString() == "高中" }
        type(form, R.id.schoolName, "示范高级中学")
        form.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { form.isFinishing }
        // A single row afterwards means the save updated the record instead of adding one.
        assertEquals("示范高级中学", rows("studentEducations").single()["schoolName"])

        // A long press asks for confirmation, and confirming deletes the record.
        list.getChildAt(0).performLongClick()
        clickInLatestDialog(R.id.tv_sure)
        idleUntil { list.adapter!!.itemCount == 0 }
        assertTrue(rows("studentEducations").isEmpty())
    }

    @Test
    fun educationIsAddedWithItsTwoCertificateImages() {
        val activity = open(AddEducationActivity::class.java)
        // A fixed wait lets the form's option lists load before the pickers are used.
        idleFor(800)
        type(activity, R.id.schoolName, "示范大学")
        type(activity, R.id.schoolNameEn, "Demo University")
        pick(activity, R.id.education)
        pick(activity, R.id.spinnerRecruit)
        activity.findViewById<View>(R.id.bt_save).performClick()
        // Saving without images stops at the missing-certificate toast.
        assertEquals("请上传学历证书", lastToast())

        for (id in intArrayOf(R.id.certificateImg1, R.id.certificateImg2)) {
            activity.findViewById<View>(id).performClick()
            val choices = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
            // Measure with zero specs, which is unspecified, and a manual layout make the dialog's
            // choices exist; child 1 is the second choice.
            choices.measure(0, 0)
            choices.layout(0, 0, 1000, 1000)
            choices.getChildAt(1).performClick()
            // The choice starts an activity for a result, whose intent is used to return the
            // picture.
            val picker = shadowOf(activity).nextStartedActivityForResult
            // Each picture is 32 bytes of ones, so its stored size can be checked later.
            val photo = File(RuntimeEnvironment.getApplication().cacheDir, "cert$id.png").apply { writeBytes(ByteArray(32) { 1 }) }
            // receiveResult delivers the picked path to the activity as that request's result.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("result", arrayListOf(photo.path)))
            // Waits for each image to upload before the next one is picked.
            idleFor(500)
        }
        type(activity, R.id.major, "计算机科学")
        type(activity, R.id.majorEn, "Computer Science")
        pick(activity, R.id.startTime)
        pick(activity, R.id.endTime)
        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { activity.isFinishing }
        val row = rows("studentEducations").last()
        assertEquals("示范大学", row["schoolName"])
        // The degree and diploma fields of the saved row hold the stored files' paths, and each
        // file must be the 32 bytes written.
        for (key in listOf("degree", "diploma")) assertEquals(32, StandIn.start().store.file(row[key].toString())!!.size)
    }

    @Test
    fun trainingCertificateDeleteRemovesThatCertificateAndReloads() {
        // The certificate is inserted before the list opens, so the first load shows it.
        StandIn.start().store.insert("studentTrainingCerts", "studentTrainingCertId", linkedMapOf<String, Any?>(
            "studentTrainingCertId" to null, "studentId" to 1L, "certificationName" to "项目管理", "getTime" to 1L))
        val activity = open(InputTrainingCertInfoActivity::class.java)
        val list = listOf(activity, R.id.recyclerTrainingCert)
        idleUntil { list.childCount == 1 }

        list.getChildAt(0).performLongClick()
        clickInLatestDialog(R.id.tv_sure)
        // The poll waits for both the store row and the list to be empty, since the list reloads
        // after the delete.
        idleUntil { rows("studentTrainingCerts").isEmpty() && list.adapter!!.itemCount == 0 }
    }

    @Test
    fun honourIsSavedFromTheFormAndTheFirstEmptyFieldIsNamed() {
        val activity = open(AddHonorActivity::class.java)
        activity.findViewById<View>(R.id.bt_save).performClick()
        // An empty form names its first field, the honour name.
        assertEquals("请输入荣誉名称", lastToast())

        type(activity, R.id.honorName, "优秀学员")
        type(activity, R.id.honorNameEn, "Outstanding Student")
        pick(activity, R.id.time)
        type(activity, R.id.authorityName, "示范职业学院")
        type(activity, R.id.authorityNameEn, "Demo College")
        type(activity, R.id.HonorDescribe, "年度优秀")
        activity.findViewById<View>(R.id.bt_save).performClick()
        // With every other field filled, the toast names the English description, the only empty
        // one.
        assertEquals("请输入荣誉描述(英文)", lastToast())

        type(activity, R.id.HonorDescribeEn, "Of the year")
        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { activity.isFinishing }
        val row = rows("studentHonors").single()
        assertEquals("优秀学员", row["honorName"])
        // studentId is compared as text, since the stored value's type may differ from the string
        // passed in.
        assertEquals("1", row["studentId"].toString())
        // The picked time is saved as a positive number.
        assertTrue((row["getTime"] as Number).toLong() > 0)
    }

    @Test
    fun tappingAnHonourOpensItForEditingAndSavingUpdatesIt() {
        StandIn.start().store.insert("studentHonors", "studentHonorId", linkedMapOf<String, Any?>(
            "studentHonorId" to null, "studentId" to 1L, "honorName" to "三好学生", "honorNameEn" to "Merit Student",
            "getTime" to 1718035200000L, "authority" to "示范中学", "authorityEn" to "Demo School",
            "honorDesc" to "年度", "honorDescEn" to "Yearly"))
        val list = open(InputHonorInfoActivity::class.java)
        val rows = listOf(list, R.id.recyclerHonor)
        idleUntil { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val edit = shadowOf(list).nextStartedActivity
        val form = Robolectric.buildActivity(AddHonorActivity::class.java, edit).setup().get()
        // The form opens already filled from the tapped record.
        assertEquals("三好学生", form.findViewById<EditText>(R.id.honorName).text.toString())
        type(form, R.id.honorName, "优秀毕业生")
        form.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { form.isFinishing }
        // Still a single row, now with the new name, so the edit updated the record in place.
        assertEquals("优秀毕业生", rows("studentHonors").single()["honorName"])
    }

    @Test
    fun languageIsSavedWithTheDictionaryKeysPicked() {
        val activity = open(AddLanguageActivity::class.java)
        // A fixed wait lets the dictionaries load before their pickers are used.
        idleFor(1000)
        pick(activity, R.id.languageType)
        pick(activity, R.id.examinationSubjects)
        // The grade goes into the field with id schoolNameEn and is saved as lanGrade.
        type(activity, R.id.schoolNameEn, "7.5")
        pick(activity, R.id.level)
        pick(activity, R.id.time)
        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { activity.isFinishing }
        val row = rows("studentLans").last()
        assertEquals("7.5", row["lanGrade"])
        // The saved category must be one of the keys of the language_type dictionary, so the
        // picker saves keys, not labels.
        val keys = rows("dicts").filter { it["dictType"] == "language_type" }.map { it["key"] }
        assertTrue(row["lanCategory"] in keys)
    }

    @Test
    fun languageListShowsTheLabelsOfTheRecordsKeys() {
        val list = listOf(open(InputLanguageInfoActivity::class.java), R.id.recyclerLanguage)
        // The three dictionaries answer in any order: wait until the title holds both of its labels too.
        idleUntil { list.childCount == 1 && list.getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString() == "520  四级" &&
            list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.contains("  ") }
        // The title joins the labels of the two keys with two spaces.
        assertEquals("英语  大学英语四六级", list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun workIsSavedFromTheForm() {
        val activity = open(AddWorkActivity::class.java)
        // A fixed wait lets the industry list load before it is picked.
        idleFor(1000)
        type(activity, R.id.companyName, "示范公司")
        type(activity, R.id.companyNameEn, "Demo Co.")
        pick(activity, R.id.industryType)
        type(activity, R.id.departmentName, "研发部")
        type(activity, R.id.industryTypeEn, "R&D")
        type(activity, R.id.positionName, "工程师")
        type(activity, R.id.positionNameEn, "Engineer")
        pick(activity, R.id.startTime)
        pick(activity, R.id.endTime)
        type(activity, R.id.workDescribe, "开发")
        type(activity, R.id.workDescribeEn, "Development")
        activity.findViewById<View>(R.id.bt_save).performClick()
        idleUntil { activity.isFinishing }
        // A single row with the typed company name shows the form saved one record.
        assertEquals("示范公司", rows("studentWorks").single()["companyName"])
    }
}
