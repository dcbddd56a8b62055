/*
 * Adapts a fixed list to a ListView. getView gets a new or recycled EasyLVHolder for the first
 * layout id, lets the subclass fill it through convert, and returns the holder's view.
 */
package com.yuyh.library.imgsel.adapter.easyadapter.abslistview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * 类描述：ListView 通用适配器，使用第一个布局 id
 */
abstract class EasyLVAdapter<T>(private val mContext: Context, private val mList: List<T>, private vararg val layoutIds: Int) : BaseAdapter() {

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): T {
        return mList[position]
    }

    /**
     * The item id is simply the position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Only the first layout id is ever used; when no ids are given, 0 is passed on as the
        // layout.
        val layoutId = if (layoutIds.isNotEmpty()) layoutIds[0] else 0
        val holder = EasyLVHolder.get(mContext, position, convertView, parent, layoutId)
        convert(holder, position, mList[position])
        return holder.getConvertView(layoutId)
    }

    abstract fun convert(holder: EasyLVHolder, position: Int, item: T)

}
