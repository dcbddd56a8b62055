package com.example.totomohiro.hnstudy.adapter.apply

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.yz.base.util.DateTimeUtils
import com.yz.net.bean.apply.StudentWorkListBean

/**
 * Rows of the application list screen; a tap opens the entry, a long press offers to delete it.
 */
class WorkListAdapter(private val context: Context, private val list: List<StudentWorkListBean>) :
    RecyclerView.Adapter<WorkListAdapter.ViewHolder>() {

    private var onSelectListener: OnSelectListener? = null

    fun setOnSelectListener(listener: OnSelectListener?) {
        onSelectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_apply_info, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.tvTitle.text = item.companyName
        holder.tvContent.text = listOfNotNull(item.department, item.position).joinToString("  ")
        holder.tvTime.text = "${month(item.beginTime)} - ${month(item.endTime)}"
        holder.itemView.setOnClickListener { onSelectListener?.onItemListener(it, holder.bindingAdapterPosition) }
        holder.itemView.setOnLongClickListener {
            onSelectListener?.onItemLongListener(it, holder.bindingAdapterPosition)
            true
        }
    }

    private fun month(time: Long) = if (time > 0) DateTimeUtils.timeFormat("yyyy.MM", time) else ""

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
