/*
 * Shows a three-tab learning plan pager. Each tab's page is a LearningPlanChildFragment that
 * receives a "status" bundle value. initView fills the title list and the inflater before it
 * attaches a TabLayoutMediator. The mediator then calls onConfigureTab for each position to set
 * the title and an unselected custom view from initMyTab. A tab-selection listener swaps each
 * tab's custom view between the selected and unselected styles. After the first selection, it also
 * opens the login screen whenever the user is not logged in.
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
import com.yz.base.BaseFragment
import com.yz.base.util.BaseUtil
import com.yz.base.util.SpUtil

/**
 * 课程计划专用的viewPager的Fragment
 */
class LearningPlanFragment @JvmOverloads constructor(
    @LayoutRes
    private val layoutRes: Int = R.layout.fragment_learning_plan
) : BaseFragment(), TabLayoutMediator.TabConfigurationStrategy {


    /**
     * Created in initView from the activity and read by initMyTab. While it is null, initMyTab
     * returns a null view.
     */
    private var mInflater: LayoutInflater? = null
    private var mTabLayout: TabLayout? = null

    /**
     * Both lists are indexed by tab position, so listFragment[i] and listString[i] describe the
     * same tab.
     */
    private val listFragment = arrayListOf<BaseFragment>()
    private val listString = arrayListOf<String>()

    override fun getLayoutRes() = layoutRes

    override fun initView(mRootView: View) {
        mTabLayout = mRootView.findViewById(R.id.tab_layout)
        val viewPager = mRootView.findViewById<ViewPager2>(R.id.view_pager)

        //固定的三个选项卡标题
        listString.add(getString(R.string.recently_studying))
        listString.add(getString(R.string.i_am_learning))
        listString.add(getString(R.string.completed))

        // Must be set before the mediator attaches, because onConfigureTab calls initMyTab, which
        // inflates through this.
        mInflater = LayoutInflater.from(activity)

        //每个选项卡对应一个子页面，通过status区分
        for (i in 0..2) {
            // A new child fragment is created for each position. Its only difference from the
            // others is the status string in its bundle.
            val learningPlanChildFragment = LearningPlanChildFragment()
            when (i) {
                0 -> {
                    //最近在学
                    learningPlanChildFragment.setBundle(bundleOf(Pair("status", "weekCourse")))
                }
                1 -> {
                    //未完成。0-未完成（正在学），1-已完成
                    //正在学习的其实是status给0
                    learningPlanChildFragment.setBundle(bundleOf(Pair("status", "0")))
                }
                else -> {
                    // Position 2 gets "1", the completed status.
                    learningPlanChildFragment.setBundle(bundleOf(Pair("status", "1")))
                }
            }
            listFragment.add(learningPlanChildFragment)
        }
        viewPager.adapter = MyViewPagerAdapter(listFragment, activity)
        // With saving disabled, ViewPager2 does not save or restore its own state when the view is
        // recreated.
        viewPager.isSaveEnabled = false
        // Registered before attach, so the listener also receives any selection made while the
        // mediator fills in the tabs.
        mTabLayout?.addOnTabSelectedListener(mOnTabSelectedListener)
        mTabLayout?.let {
            // autoRefresh is false, so tabs are not rebuilt when the adapter's data changes. This
            // fragment is the configuration strategy, so onConfigureTab runs once per page.
            TabLayoutMediator(it, viewPager, false, this).attach()
        }
    }

    override fun initData() {

    }

    override fun setBundle(bundle: Bundle?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener that initView registered.
        mTabLayout?.removeOnTabSelectedListener(mOnTabSelectedListener)
    }

    /**
     * Starts true so that the first selection skips the login check. That first call sets it to
     * false, and nothing resets it.
     */
    private var isFirst = true
    private val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {


        override fun onTabSelected(tab: TabLayout.Tab) {
            // Each selection change inflates a new view, which replaces the tab's previous custom
            // view with the selected style.
            tab.setCustomView(null)
                .setCustomView(initMyTab(true, tab.position, tab.text))

            //首次选中不检查登录，之后未登录则跳转登录页
            if (!isFirst) {
                // For example, if a logged-out user taps "completed", the login activity opens
                // while that tab stays selected.
                if (SpUtil.isLogin().not()) {
                    startActivity(LoginActivity::class.java)
                }
            } else {
                isFirst = false
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.setCustomView(null)
                .setCustomView(initMyTab(false, tab.position, tab.text))
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }

    }


    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {

        // The title is looked up by position, so position must be in 0..2 or this throws.
        val title = listString[position]
        tab.setText(title)
            .setCustomView(initMyTab(false, position, title))

    }


    /**
     * 自定义tab视图
     */
    private fun initMyTab(select: Boolean, position: Int, title: CharSequence?): View? {

        // Inflated with a null root, so the view is not attached to any parent. If mInflater is
        // still null, the function returns null.
        val view = mInflater?.inflate(R.layout.item_learning_plan_tab, null, false)
        val ivIcon = view?.findViewById<ImageView>(R.id.iv_icon)


        val tvTitle = view?.findViewById<TextView>(R.id.tv_title)

        tvTitle?.text = title


        // Selected tabs get the highlighted icon, blue text and the select background. Unselected
        // tabs get the plain icon, black text on a blue background. Positions outside 0..2 keep
        // the layout's default icon.
        if (select) {

            when (position) {
                0 -> ivIcon?.setImageResource(R.mipmap.ic_learning_plan_recently_studying_select)
                1 -> ivIcon?.setImageResource(R.mipmap.ic_learning_plan_learning_select)
                2 -> ivIcon?.setImageResource(R.mipmap.ic_learning_plan_completed_select)
            }

            tvTitle?.setTextColor(BaseUtil.getResColor(R.color.primary_blue))

            view?.setBackgroundResource(R.drawable.bg_tab_learning_plan_select)
        } else {

            when (position) {
                0 -> ivIcon?.setImageResource(R.mipmap.ic_learning_plan_recently_studying_un_select)
                1 -> ivIcon?.setImageResource(R.mipmap.ic_learning_plan_learning_un_select)
                2 -> ivIcon?.setImageResource(R.mipmap.ic_learning_plan_completed_un_select)
            }

            view?.setBackgroundResource(R.color.primary_blue)
            tvTitle?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.black))
        }

        return view
    }
}
