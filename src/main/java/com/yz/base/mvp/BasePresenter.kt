package com.yz.base.mvp

/**
 * The presenter side of a screen's MVP contract, for view type V.
 */
interface BasePresenter<V>
