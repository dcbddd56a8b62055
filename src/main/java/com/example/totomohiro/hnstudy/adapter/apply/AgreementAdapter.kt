/*
 * Shows each CheckInfoBean as a title and content row inflated from item_agreement; a null list
 * yields no rows.
 */
package com.example.totomohiro.hnstudy.adapter.apply

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.yz.net.bean.apply.CheckInfoBean

/**
 * The items the application check found missing, one row each.
 */
class AgreementAdapter(private val list: List<CheckInfoBean>?) : RecyclerView.Adapter<AgreementAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_agreement, parent, false))

    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding happens only when getItemCount is above zero, so the return is reached only when
        // the list is null.
        val item = list?.get(position) ?: return
        holder.tvTitle.text = item.title
        holder.tvContent.text = item.content
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder, not on each bind.
         */
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvContent: TextView = view.findViewById(R.id.tv_content)
    }
}
