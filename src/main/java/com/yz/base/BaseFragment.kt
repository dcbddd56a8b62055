/*
 * Base fragment that inflates its layout once and reuses the same root view each time the view is
 * recreated. initView runs only on the first inflation. initData runs on every onViewCreated, so
 * data loading repeats each time the view is shown again.
 */
package com.yz.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {

    private var mRootView: View? = null

    protected lateinit var appActivity: AppCompatActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back to ContextHolder's current activity when the fragment has no host or the host
        // cannot be cast.
        appActivity = try {
            (this.activity ?: ContextHolder.getCurrentActivity()) as AppCompatActivity
        } catch (e: Exception) {
            ContextHolder.getCurrentActivity()
        }
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutRes(), container, false)
            mRootView?.let { initView(it) }
        } else {
            // A reused root may still be attached to its previous container. It must be detached
            // before it is returned, because adding a view that already has a parent fails.
            if (mRootView?.parent != null) {
                (mRootView?.parent as ViewGroup).removeView(mRootView)
            }
        }
        return mRootView
    }

    /**
     * Subclasses that override this must call super, or initData is skipped.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    protected fun startActivity(clazz: Class<out AppCompatActivity?>) {
        startActivity(Intent(appActivity, clazz))
    }

    protected fun startActivity(bundle: Bundle, clazz: Class<out AppCompatActivity?>) {
        startActivity(Intent(appActivity, clazz).putExtras(bundle))
    }

    override fun onDestroy() {
        super.onDestroy()
        //反注册EvenBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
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
    protected abstract fun initView(mRootView: View)

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    abstract fun setBundle(bundle: Bundle?)
}
