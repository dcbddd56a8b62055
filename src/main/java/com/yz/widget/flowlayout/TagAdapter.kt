/*
 * Holds a fixed item list; TagFlowLayout reads count and getItem, then calls getView once per
 * item.
 */
package com.yz.widget.flowlayout

import android.view.View

/**
 * 标签数据：每条数据由getView生成一个标签控件
 */
abstract class TagAdapter<T>(private val datas: List<T>) {

    val count: Int
        get() = datas.size

    fun getItem(position: Int): T = datas[position]

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View
}
