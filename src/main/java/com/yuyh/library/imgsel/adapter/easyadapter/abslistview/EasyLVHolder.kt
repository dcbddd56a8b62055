/*
 * Holds one inflated list-item view and caches its child views. The companion get reuses the
 * holder stored in a recycled view's tag when the layout id matches, and otherwise builds a new
 * holder, which inflates its layout and tags the view with itself. The setters look up a child by
 * id, change it only if it exists, and return the holder so that calls can be chained.
 */
package com.yuyh.library.imgsel.adapter.easyadapter.abslistview

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.yuyh.library.imgsel.adapter.easyadapter.helper.ViewHelper

/**
 * ListView 条目的 ViewHolder，缓存条目布局及其子 View
 */
class EasyLVHolder private constructor(mContext: Context,
                   private var mPosition: Int,
                   parent: ViewGroup?,
                   private var mLayoutId: Int) : ViewHelper.AbsListView<EasyLVHolder> {

    /**
     * Child views keyed by view id, so each findViewById runs once; a missing child stores null,
     * which reads as a miss and is looked up again next time.
     */
    private val mViews = SparseArray<View>()
    private val mConvertViews = SparseArray<View>()
    private var mConvertView: View? = null

    init {
        // The map is still empty at this point, so every new holder inflates its layout.
        mConvertView = mConvertViews.get(mLayoutId)
        if (mConvertView == null) {
            // Passing parent with attachToRoot false gives the view correct layout params without
            // adding it; the ListView adds it itself.
            mConvertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false)
            mConvertViews.put(mLayoutId, mConvertView)
            mConvertView?.tag = this
        }
    }

    fun getConvertView(): View? {
        // Index 0 is the single view this holder inflated.
        return mConvertViews.valueAt(0)
    }

    fun getConvertView(layoutId: Int): View {
        return mConvertViews.get(layoutId)
    }

    fun <V : View> getView(viewId: Int): V? {
        var view: View? = mViews.get(viewId)
        if (view == null) {
            view = mConvertView?.findViewById<View>(viewId)
            mViews.put(viewId, view)
        }
        // Unchecked cast: asking for the wrong V throws ClassCastException where the result is
        // used.
        return view as V?
    }

    fun setPosition(mPosition: Int) {
        this.mPosition = mPosition
    }

    override fun setText(viewId: Int, value: String?): EasyLVHolder {
        val view = getView<TextView>(viewId)
        view?.setText(value)
        return this
    }

    override fun setTextColor(viewId: Int, color: Int): EasyLVHolder {
        val view = getView<TextView>(viewId)
        view?.setTextColor(color)
        return this
    }

    override fun setImageResource(viewId: Int, imgResId: Int): EasyLVHolder {
        val view = getView<ImageView>(viewId)
        view?.setImageResource(imgResId)
        return this
    }

    override fun setVisible(viewId: Int, visible: Boolean): EasyLVHolder {
        val view = getView<View>(viewId)
        // GONE also removes the view's space from the layout, unlike INVISIBLE.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    override fun setOnClickListener(viewId: Int, listener: View.OnClickListener?): EasyLVHolder {
        val view = getView<View>(viewId)
        view?.setOnClickListener(listener)
        return this
    }

    companion object {

        operator fun get(context: Context, position: Int, convertView: View?, parent: ViewGroup?, layoutId: Int): EasyLVHolder {
            return if (convertView == null) {
                EasyLVHolder(context, position, parent, layoutId)
            } else {
                // Assumes every recycled view was tagged by this class in init.
                val holder = convertView.tag as EasyLVHolder
                // A recycled view inflated from layout A but requested for layout B is dropped,
                // and a fresh holder inflates B.
                if (holder.mLayoutId != layoutId) {
                    EasyLVHolder(context, position, parent, layoutId)
                } else {
                    holder.setPosition(position)
                    holder
                }
            }
        }
    }
}
