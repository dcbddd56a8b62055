/*
 * Builds the presenter by reflection before the fragment's own onCreate runs, and drops the
 * presenter's view reference after onDestroy.
 */
package com.yz.base.mvp

import android.os.Bundle
import com.yz.base.BaseFragment
import java.lang.reflect.ParameterizedType

/**
 * base MVP fragment: like BaseMVPActivity, the presenter is the second type argument of the
 * concrete subclass, made in onCreate and detached in onDestroy.
 */
abstract class BaseMVPFragment<V : BaseView?, P : BasePresenterImpl<*>?> : BaseFragment(), BaseView {

    @JvmField
    protected var mPresenter: P? = null

    fun getMPresenter(): P? = mPresenter

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = try {
            // Reads P from the direct superclass's type arguments, so only a class that extends
            // BaseMVPFragment directly with concrete types works. Any failure, including a missing
            // no-argument constructor, leaves mPresenter null.
            val tClass = (this.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1]
            (tClass as Class<*>).newInstance() as P
        } catch (e: Exception) {
            null
        }
        (mPresenter as BasePresenterImpl<Any?>?)?.attachView(this)
        // super.onCreate runs only after the presenter holds this view, so code it triggers can
        // already use mPresenter.
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
    }
}
