/*
 * Checks the bottom bar of MainActivity: its four tab labels, and that the learning-plan tab asks
 * for a login while course knowledge does not. It also covers the last-played bar built from the
 * course preferences, the unsigned-contract prompt and the EventBus events the activity reacts to.
 * bottomTabs finds the bar by its position in the layout, and tabTitles reads each tab's label
 * from its custom view.
 */
package com.example.totomohiro.hnstudy.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.my.contract.ElectronicContractActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.google.android.material.tabs.TabLayout
import com.yz.net.bean.event.EventBean
import org.greenrobot.eventbus.EventBus
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = startFresh()

    /** The bottom bar (the learning-plan page inside the pager has a tab_layout of its own). */
    private fun bottomTabs(activity: MainActivity) =
        (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as TabLayout

    /**
     * The double bang fails the test if any tab has no custom view.
     */
    private fun tabTitles(tabs: TabLayout) = (0 until tabs.tabCount).map {
        tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.home_text).text.toString()
    }

    @Test
    fun fourTabsLoginGateOnTheLearningPlanTabAndFilesOpenInTheOfficeViewer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = bottomTabs(activity)
        assertEquals(listOf("首页", "学习计划", "课程知识", "我的"), tabTitles(tabs))

        tabs.getTabAt(1)!!.select()
        // A logged-out user selecting the learning-plan tab is sent to LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        tabs.getTabAt(2)!!.select()
        // The course-knowledge tab starts no screen while logged out.
        assertNull(shadowOf(activity).nextStartedActivity)

        // an "open file" event shows the document in the office viewer page
        EventBus.getDefault().post(EventBean(4, "https://cdn.vendor.example/doc/plan.docx"))
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, viewer.component?.className)
        assertEquals("http://view.officeapps.live.com/op/view.aspx?src=https://cdn.vendor.example/doc/plan.docx", viewer.getStringExtra("url"))
    }

    @Test
    fun loggedInUserSeesTheLastPlayedCourseAndTheUnsignedContractPrompt() {
        logIn()
        // The course preferences are written before the activity starts, so the bar is built from
        // them on creation.
        SpUtil.getEditor("course").putString("courseId", "1").putString("courseName", "Java程序设计")
            .putString("videoName", "第1讲").putInt("courseSource", 0).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val last = activity.findViewById<View>(R.id.lastPlayLayout)
        // Leaving the home tab hides the bar and returning shows it again, so it appears only on
        // tab 0.
        bottomTabs(activity).getTabAt(2)!!.select()
        assertEquals(View.GONE, last.visibility)
        bottomTabs(activity).getTabAt(0)!!.select()
        assertEquals(View.VISIBLE, last.visibility)
        assertEquals("Java程序设计", activity.findViewById<TextView>(R.id.courseTitle).text.toString())
        last.performClick()
        val course = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailsActivity::class.java.name, course.component?.className)
        assertEquals(1L, course.getLongExtra("courseId", 0))
        // The bar hides once it has been tapped.
        assertEquals(View.GONE, last.visibility)

        // Other dialogs may show first, so the poll waits both for a showing dialog and for the
        // contract prompt text in it.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true &&
            ShadowDialog.getLatestDialog().findViewById<TextView>(com.yz.base.R.id.tv_content)?.text?.startsWith("您还未签署协议") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(com.yz.base.R.id.tv_sure).performClick()
        val contract = shadowOf(activity).nextStartedActivity
        assertEquals(ElectronicContractActivity::class.java.name, contract.component?.className)
        // The default of -1 tells a missing extra apart from the 0 the prompt passes.
        assertEquals(0, contract.getIntExtra("isSign", -1))
    }

    @Test
    fun aCourseStoredAfterTheStartShowsOnTheNextLogin() {
        logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The course is stored after the activity has started; posting EventBean code 1 and
        // switching tabs must then show it.
        SpUtil.getEditor("course").putString("courseId", "1").putString("courseName", "Java程序设计").commit()
        EventBus.getDefault().post(EventBean(1))
        bottomTabs(activity).getTabAt(2)!!.select()
        bottomTabs(activity).getTabAt(0)!!.select()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lastPlayLayout).visibility)
        assertEquals("Java程序设计", activity.findViewById<TextView>(R.id.courseTitle).text.toString())
    }
}
