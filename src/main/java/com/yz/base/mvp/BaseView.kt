package com.yz.base.mvp

/**
 * Marker for the view side of a screen's MVP contract.
 */
interface BaseView
