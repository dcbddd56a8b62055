/*
 * Base activity that fixes portrait orientation, makes the status bar transparent and builds the
 * content view, optionally under a TopBarView. onCreate records the activity in ContextHolder,
 * sets the window flags, then calls initContentView, initView and initData in that order.
 * Subclasses can therefore look up views in initView and load data afterwards. It also forwards
 * activity results down the whole fragment tree, hides the keyboard on taps outside a focused
 * EditText and unregisters from EventBus on destroy.
 */
package com.yz.base

import android.animation.LayoutTransition
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.activity.enableEdgeToEdge
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.yz.base.util.KLog
import com.yz.base.util.SoftKeyBoardListener
import com.yz.base.widget.TopBarView
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {

    //上下文
    lateinit var activity: BaseActivity
        /**
         * The JVM name avoids a clash between this property's getter and the explicit
         * getActivity() below.
         */
        @JvmName("activityValue") get
        protected set

    fun getActivity(): BaseActivity = activity

    /**
     * Assigned only when setTitle() returns non-null. If it is never assigned, setTopBarTitle and
     * setTopBarBackgroundWhite throw UninitializedPropertyAccessException.
     */
    protected lateinit var topBarView: TopBarView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        ContextHolder.setCurrentActivity(activity)
        setStatusBarFullTransparent()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        //强制竖屏
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initContentView()
        initView(savedInstanceState)
        initData()
    }

    private fun initContentView() {
        // A layout id of 0 leaves the content view unset. A non-null title wraps the layout in a
        // vertical container with the top bar above it. A null title sets the layout directly,
        // with no top bar and no inset padding.
        if (getLayoutRes() != 0) {
            setTitle()?.let { title ->
                val windowView = LinearLayoutCompat(activity).apply {
                    layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    orientation = LinearLayoutCompat.VERTICAL
                    layoutTransition = LayoutTransition()
                }

                //top
                topBarView = TopBarView(activity)
                windowView.addView(topBarView.apply {
                    setTopBarLeftClick {
                        finish()
                    }
                    setTitle(title.toString())
                })

                //body
                val rootView = LayoutInflater.from(activity).inflate(getLayoutRes(), windowView, true)

                enableEdgeToEdge()

                //设置基础边距
                ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(
                        systemBars.left,
                        systemBars.top,
                        systemBars.right,
                        systemBars.bottom
                    )
                    insets
                }
                setContentView(windowView)
            } ?: setContentView(getLayoutRes())
        }
    }

    /**
     * 设置标题
     */
    protected abstract fun setTitle(): Any?

    /**
     * 设置标题
     */
    protected fun setTopBarTitle(title: CharSequence?): TopBarView {
        return topBarView.setTitle(title)
    }

    /**
     * 设置标题背景颜色
     */
    protected fun setTopBarBackgroundWhite() {
        topBarView.setBackgroundResource(R.color.white)
    }

    override fun onResume() {
        super.onResume()
        // Set again on each resume so ContextHolder points at the activity coming back to the
        // foreground, not the last one created.
        ContextHolder.setCurrentActivity(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        //反注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 启动Activity
     */
    fun startActivity(clazz: Class<out AppCompatActivity?>) {
        startActivity(Intent(activity, clazz))
    }

    fun startActivity(bundle: Bundle, clazz: Class<out AppCompatActivity?>) {
        startActivity(Intent(activity, clazz).putExtras(bundle))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to every fragment and, through handleResult, to their nested children
        // at any depth.
        for (fragment in supportFragmentManager.fragments) {
            fragment?.let {
                handleResult(it, requestCode, resultCode, data)
            }
        }
    }

    /**
     * 递归调用，对所有子Fragement生效
     */
    private fun handleResult(fragment: Fragment, requestCode: Int, resultCode: Int, data: Intent?) {
        fragment.onActivityResult(requestCode, resultCode, data)
        for (childFragment in fragment.childFragmentManager.fragments) {
            childFragment?.let {
                handleResult(it, requestCode, resultCode, data)
            }
        }
    }

    /**
     * 点击输入框以外区域时，隐藏软键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            try {
                val v = currentFocus
                if (v is EditText) {// 如果焦点在输入控件中,隐藏输入法
                    val location = intArrayOf(0, 0)
                    v.getLocationInWindow(location)
                    //获取输入框当前的location位置
                    val left = location[0]
                    val top = location[1]
                    // The bounds are strict, so a tap on the edge counts as outside. Example: an
                    // EditText at (40, 300) sized 200 by 50 keeps the keyboard for a tap at (100,
                    // 320) but hides it for a tap at (100, 400).
                    if (!(ev.x > left && ev.x < left + v.width && ev.y > top && ev.y < top + v.height)) {
                        SoftKeyBoardListener.hideSoftKeyboard(v)
                    }
                }
            } catch (e: Exception) {
            }
        }
        // The event always continues to normal dispatch, whether or not the keyboard was hidden,
        // and any error above is swallowed.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 设置全透明沉浸状态栏
     */
    private fun setStatusBarFullTransparent() {
        try {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Lays content out behind the status bar and asks for dark status bar icons, which
            // suit a light background.
            window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏为透明色
            window?.statusBarColor = Color.TRANSPARENT
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    /**
     * 获取layout布局
     */
    @LayoutRes
    protected abstract fun getLayoutRes(): Int

    /**
     * 初始化View
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 初始化数据
     */
    protected abstract fun initData()

}
