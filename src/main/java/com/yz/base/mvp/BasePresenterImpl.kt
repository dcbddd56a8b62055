/*
 * Holds a screen's view between attachView and detachView; mView is null outside that span.
 */
package com.yz.base.mvp

/**
 * Keeps the attached view in mView until detachView. Made with its no-argument constructor by
 * BaseMVPActivity / BaseMVPFragment.
 */
open class BasePresenterImpl<V> {

    var mView: V? = null

    fun attachView(view: V) {
        mView = view
    }

    fun detachView() {
        mView = null
    }
}
