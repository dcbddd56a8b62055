/*
 * Builds a learning-plan screen of three tabs over a ViewPager2, one LearningPlanChildFragment per
 * page. Each fragment gets its own status string in a bundle. TabLayoutMediator connects the
 * TabLayout to the pager and calls back into onConfigureTab, which takes each title from
 * listString and a custom tab view from initMyTab. A tab-selected listener swaps each tab's custom
 * view between the selected and unselected look, and opens the login screen when the user is not
 * logged in. In initView, listString and mInflater must be filled before the mediator attaches,
 * because onConfigureTab and initMyTab read them.
 */
package com.example.totomohiro.hnstudy.ui.main.learning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.MyViewPagerAdapter
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textview.MaterialTextView
import com.yz.base.BaseActivity
import com.yz.base.BaseFragment
import com.yz.base.util.BaseUtil
import com.yz.base.util.SpUtil

/**
 * 学习计划
 * */
class LearningPlanActivity(
    @LayoutRes private val layoutRes: Int = R.layout.activity_learning_plan
) : BaseActivity(), TabLayoutMediator.TabConfigurationStrategy {

    /**
     * Kept as a field so onDestroy can remove the same listener that initView added.
     */
    private var mTabLayout: TabLayout? = null
    /**
     * listFragment and listString are parallel by index (0 recent, 1 learning, 2 completed), and
     * initMyTab picks its icons by that same index.
     */
    private val listFragment = mutableListOf<BaseFragment>()
    private val listString = mutableListOf<String>()

    override fun getLayoutRes(): Int {
        return layoutRes
    }


    /**
     * Called by the mediator once for each page. Every tab starts with the unselected look, and
     * tab.text is set so the listener can read the title back later.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val txt = listString[position]
        tab.text = txt
        tab.customView = initMyTab(false, position, txt)
    }


    override fun setTitle(): Nothing? {
        return null
    }

    override fun initData() {

    }

    /**
     * Order matters here: titles and the inflater are set first, then the fragments and the
     * adapter, then the listener, and last the mediator attach that builds the tabs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.ll_back).setOnClickListener {
            finish()
        }

        findViewById<MaterialTextView>(R.id.txt_title).setText(R.string.learning_plan)

        mTabLayout = findViewById(R.id.tab_layout)

        val mViewPager = findViewById<ViewPager2>(R.id.view_pager)

        listString.add(getString(R.string.recently_studying))
        listString.add(getString(R.string.i_am_learning))
        listString.add(getString(R.string.completed))

        // If this is left unset, initMyTab returns null and the tabs get no custom view.
        mInflater = LayoutInflater.from(activity)



        // Example: i=0 gives status "weekCourse", i=1 gives "0", and i=2 gives "1". Each child
        // passes its status to its presenter on every load.
        for (i in 0 until 3) {
            val fragment = LearningPlanChildFragment()

            when (i) {
                0 -> {
                    //近期学习
                    fragment.setBundle(bundleOf("status" to "weekCourse"))
                }
                1 -> {
                    //学习中
                    fragment.setBundle(bundleOf("status" to "0"))
                }
                else -> {
                    //已完成
                    fragment.setBundle(bundleOf("status" to "1"))
                }
            }

            listFragment.add(fragment)
        }

        mViewPager.adapter = MyViewPagerAdapter(listFragment, activity)
        // The pager's own state is not saved with the instance state, so a recreated activity
        // rebuilds the pages from initView.
        mViewPager.isSaveEnabled = false

        // Added before the mediator attaches, so the listener is already in place when the tabs
        // are created.
        mTabLayout?.let {
            it.addOnTabSelectedListener(onTabSelectedListener)
        }

        mTabLayout?.let {
            TabLayoutMediator(it, mViewPager, false, this).attach()
        }

    }

    /**
     * Builds a fresh view rather than restyling the old one, so both looks come from initMyTab
     * alone.
     */
    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // The old custom view is cleared before the new one is set.
            tab.customView = null
            tab.setCustomView(initMyTab(true, tab.position, tab.text))

            // Any tab selected while logged out opens the login screen. The tab stays selected.
            if (!SpUtil.isLogin())
                startActivity(LoginActivity::class.java)

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.customView = null
            tab.setCustomView(initMyTab(false, tab.position, tab.text))
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mTabLayout?.let {
            it.removeOnTabSelectedListener(onTabSelectedListener)
        }
    }

    /**
     * Set in initView and read only by initMyTab.
     */
    private var mInflater: LayoutInflater? = null

    /**
     * Positions outside 0..2 keep the layout's default icon. Returns null when mInflater is unset.
     */
    private fun initMyTab(check: Boolean, position: Int, title: CharSequence?): View? {

        // Inflated with no parent. The TabLayout becomes its parent once it is set as the tab's
        // custom view.
        val tabView = mInflater?.inflate(R.layout.item_learning_plan_tab, null, false)

        val iconImageView: ImageView? = tabView?.findViewById(R.id.iv_icon)

        val titleTextView: TextView? = tabView?.findViewById(R.id.tv_title)

        titleTextView?.text = title


        // Selected: select icon, white title and select background. Unselected: un_select icon,
        // black title and white background.
        if (check) {

            when (position) {
                //近期学习
                0 -> {
                    iconImageView?.setImageResource(R.mipmap.ic_learning_plan_recently_studying_select)

                }
                //正在学习
                1 -> {
                    iconImageView?.setImageResource(R.mipmap.ic_learning_plan_learning_select)

                }
                //已完成
                2 -> {
                    iconImageView?.setImageResource(R.mipmap.ic_learning_plan_completed_select)

                }

            }

            titleTextView?.setTextColor(BaseUtil.getResColor(R.color.white))

            tabView?.setBackgroundResource(R.drawable.bg_tab_learning_plan_select)

        } else {
            when (position) {
                //近期学习
                0 -> {
                    iconImageView?.setImageResource(R.mipmap.ic_learning_plan_recently_studying_un_select)

                }
                //正在学习
                1 -> {
                    iconImageView?.setImageResource(R.mipmap.ic_learning_plan_learning_un_select)

                }
                //已完成
                2 -> {
                    iconImageView?.setImageResource(R.mipmap.ic_learning_plan_completed_un_select)

                }
            }

            tabView?.setBackgroundResource(R.color.white)
            titleTextView?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.black))
        }


        return tabView
    }

}
