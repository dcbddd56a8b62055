/*
 * Checks the template in BaseActivity through a minimal subclass. onCreate sets the layout from
 * getLayoutRes, calls initView once that layout is in place, then calls initData, and registers
 * the activity as ContextHolder.currentActivity. When setTitle returns a title, a TopBarView sits
 * above the layout inside a LinearLayoutCompat column, and the bar's left button finishes the
 * screen. With no title, the layout is the content's only child and there is no top bar.
 */
package com.yz.base

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.yz.base.widget.TopBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /** A screen on the template: records the order of its steps and whether its view was there. */
    class TemplateActivity : BaseActivity() {
        val steps = mutableListOf<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so that the inflated layout and top bar can
            // resolve their theme attributes.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        /**
         * Any existing layout serves here. item_bottom_dialog contains the tv_item view that
         * initView looks for.
         */
        override fun getLayoutRes() = R.layout.item_bottom_dialog

        override fun setTitle(): String? = intent.getStringExtra("title")

        override fun initView(savedInstanceState: Bundle?) {
            // true here proves the layout was set before initView ran.
            steps += "initView " + (findViewById<TextView>(R.id.tv_item) != null)
        }

        override fun initData() {
            steps += "initData"
        }

        /**
         * Exposes the protected setTopBarTitle so the test can change the title after creation.
         */
        fun retitle(title: String) = setTopBarTitle(title)
    }

    @Before
    fun setUp() {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    private fun start(title: String?) = Robolectric.buildActivity(
        TemplateActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TemplateActivity::class.java).putExtra("title", title)
    ).setup().get()

    @Test
    fun titledScreenGetsTopBarAboveItsLayoutAndRunsTheTemplateInOrder() {
        val activity = start("我的课程")
        assertEquals(listOf("initView true", "initData"), activity.steps)
        assertSame(activity, ContextHolder.currentActivity)

        // With a title, the content holds one column: the top bar first and the layout second.
        val column = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayoutCompat
        assertTrue(column.getChildAt(0) is TopBarView)
        assertEquals(R.id.tv_item, column.getChildAt(1).id)
        val title = activity.findViewById<TextView>(R.id.tv_top_bar_title)
        assertEquals("我的课程", title.text.toString())
        activity.retitle("课程详情")
        assertEquals("课程详情", title.text.toString())

        activity.findViewById<android.view.View>(R.id.iv_top_bar_left).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun untitledScreenShowsItsBareLayout() {
        val activity = start(null)
        assertEquals(listOf("initView true", "initData"), activity.steps)
        // Without a title, the layout is the content's direct child.
        assertEquals(R.id.tv_item, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).id)
        assertNull(activity.findViewById(R.id.tv_top_bar_title))
    }
}
