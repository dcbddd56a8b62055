/*
 * Base activity that builds its presenter by reflection in onCreate, attaches itself as the
 * presenter's view, and detaches it in onDestroy. Subclasses receive the launching intent in
 * getBundle before the base onCreate runs.
 */
package com.yz.base.mvp

import android.content.Intent
import android.os.Bundle
import com.yz.base.BaseActivity
import java.lang.reflect.ParameterizedType

/**
 * base MVP activity
 */
abstract class BaseMVPActivity<V : BaseView?, P : BasePresenterImpl<*>?> : BaseActivity(), BaseView {

    @JvmField
    protected var mPresenter: P? = null

    fun getMPresenter(): P? = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // the presenter class is the second type argument of the concrete subclass
        mPresenter = try {
            val genericSuperclass = this.javaClass.genericSuperclass
            // Works only when the runtime class directly extends this one with concrete type
            // arguments and the presenter has a no-argument constructor; any failure leaves
            // mPresenter null.
            val tClass = (genericSuperclass as ParameterizedType).actualTypeArguments[1]
            (tClass as Class<*>).newInstance() as P
        } catch (e: Exception) {
            null
        }
        (mPresenter as BasePresenterImpl<Any?>?)?.attachView(this)
        this.intent?.let {
            this.getBundle(it)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.mPresenter?.detachView()
    }

    protected abstract fun getBundle(intent: Intent)
}
