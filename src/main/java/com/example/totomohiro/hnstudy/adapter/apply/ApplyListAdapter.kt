/*
 * The base adapter for the application list screens. It inflates item_apply_info rows, leaves
 * filling them to each subclass's bind, and sends taps and long presses with the row's current
 * position to one listener. Subclasses turn dictionary keys into labels with setLabels and label,
 * and turn times into year.month text with month.
 */
package com.example.totomohiro.hnstudy.adapter.apply

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.Dict
import com.yz.net.bean.PageInfo

/**
 * Rows of an application list screen (title, content, time, filled by the subclass); a tap opens
 * the entry, a long press offers to delete it.
 */
abstract class ApplyListAdapter<T>(private val context: Context, private val list: List<T>) :
    RecyclerView.Adapter<ApplyListAdapter.ViewHolder>() {

    private var onSelectListener: OnSelectListener? = null

    /** The labels of the dictionaries whose keys the rows hold, by dictionary type and key. */
    private val labels = HashMap<String, Map<String, String>>()

    fun setOnSelectListener(listener: OnSelectListener?) {
        onSelectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_apply_info, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bind(holder, list[position])
        // Listeners are set on every bind and read bindingAdapterPosition at click time, so a
        // moved row reports where it is now; this is NO_POSITION (-1) while the row is being
        // removed.
        holder.itemView.setOnClickListener { onSelectListener?.onItemListener(it, holder.bindingAdapterPosition) }
        holder.itemView.setOnLongClickListener {
            onSelectListener?.onItemLongListener(it, holder.bindingAdapterPosition)
            // Returning true consumes the long press.
            true
        }
    }

    protected abstract fun bind(holder: ViewHolder, item: T)

    /** Keeps a loaded dictionary, so that the rows show its labels as the input screen does. */
    fun setLabels(dictType: String, page: PageInfo<Dict>?) {
        // A null page or content stores an empty map, so every label of that type reads as null.
        // With duplicate keys the last entry wins, and a reload replaces the whole map.
        labels[dictType] = page?.content.orEmpty().associate { it.key to it.value }
        // All rows are bound again, since any of them may show a label of this type.
        notifyDataSetChanged()
    }

    /**
     * Null while the dictionary is not loaded or when the key is null or unknown.
     */
    protected fun label(dictType: String, key: String?) = labels[dictType]?.get(key)

    /**
     * A time that is zero or less gives an empty string.
     */
    protected fun month(time: Long) = if (time > 0) DateTimeUtils.timeFormat("yyyy.MM", time) else ""

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
    }

    interface OnSelectListener {
        fun onItemListener(view: View, position: Int)
        fun onItemLongListener(view: View, position: Int)
    }
}
