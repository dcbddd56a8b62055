/*
 * Declares the chainable view-setter contract for list-view and RecyclerView holders: each setter
 * targets a child view by id and returns the holder type VH, so several calls can be chained on
 * one holder.
 */
package com.yuyh.library.imgsel.adapter.easyadapter.helper

import android.view.View
import com.yuyh.library.imgsel.adapter.easyadapter.abslistview.EasyLVHolder
import com.yuyh.library.imgsel.adapter.easyadapter.recyclerview.EasyRVHolder

interface ViewHelper {

    interface AbsListView<VH : EasyLVHolder> {
        fun setText(viewId: Int, value: String?): VH
        fun setTextColor(viewId: Int, color: Int): VH
        fun setImageResource(viewId: Int, imgResId: Int): VH
        fun setVisible(viewId: Int, visible: Boolean): VH
        fun setOnClickListener(viewId: Int, listener: View.OnClickListener?): VH
    }

    /**
     * EasyRVHolder implements this variant and returns itself from every setter.
     */
    interface EasyRecyclerView<VH : EasyRVHolder> {
        fun setText(viewId: Int, value: String?): VH
        fun setTextColor(viewId: Int, color: Int): VH
        fun setImageResource(viewId: Int, imgResId: Int): VH
        fun setVisible(viewId: Int, visible: Boolean): VH
        fun setOnClickListener(viewId: Int, listener: View.OnClickListener?): VH
    }

}
