/*
 * Wraps a RecyclerView item view, caches child lookups by id and provides the chainable setters
 * from ViewHelper. Each setter finds its view through getView, which searches mConvertView once
 * per id and then reuses the cached view. Each setter returns this.
 */
package com.yuyh.library.imgsel.adapter.easyadapter.recyclerview

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yuyh.library.imgsel.adapter.easyadapter.helper.ViewHelper

class EasyRVHolder(val layoutId: Int, itemView: View) : RecyclerView.ViewHolder(itemView), ViewHelper.EasyRecyclerView<EasyRVHolder> {

    /**
     * Cache of child views keyed by id. It is not cleared when mConvertView is reassigned, so
     * views found earlier stay cached.
     */
    private val mViews = SparseArray<View?>()

    var mConvertView: View? = itemView

    init {
        // Stores the holder on its own view, so code that has only the view can get the holder
        // back through its tag.
        itemView.tag = this
    }

    fun getItemView(): View {
        return itemView
    }

    /**
     * The cast is unchecked, so an id whose view is not of the requested type fails with
     * ClassCastException at the caller. A missing id yields null, and the setters then do nothing.
     */
    fun <V : View?> getView(viewId: Int): V {
        return (mViews[viewId] ?: mConvertView?.findViewById<View>(viewId).apply {
            mViews.put(viewId, this)
        }) as V
    }

    fun setOnItemViewClickListener(listener: View.OnClickListener?) {
        mConvertView?.setOnClickListener(listener)
    }

    override fun setText(viewId: Int, value: String?): EasyRVHolder {
        val view = getView<TextView?>(viewId)
        view?.text = value
        return this
    }

    override fun setTextColor(viewId: Int, color: Int): EasyRVHolder {
        val view = getView<TextView?>(viewId)
        view?.setTextColor(color)
        return this
    }

    override fun setImageResource(viewId: Int, imgResId: Int): EasyRVHolder {
        val view = getView<ImageView?>(viewId)
        view?.setImageResource(imgResId)
        return this
    }

    override fun setVisible(viewId: Int, visible: Boolean): EasyRVHolder {
        val view = getView<View?>(viewId)
        // GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    override fun setOnClickListener(viewId: Int, listener: View.OnClickListener?): EasyRVHolder {
        val view = getView<View?>(viewId)
        view?.setOnClickListener(listener)
        return this
    }

}
