/*
 * Shows a list of strings in a dialog built from dialog_bottom, with a cancel view below the list.
 * Tapping a row or the cancel view dismisses the dialog, and a row tap then reports the tapped
 * position to the listener. All wiring happens in init, which ends by calling showBottom, so
 * constructing the dialog is enough to show it.
 */
package com.yz.base.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.yz.base.R
import com.yz.base.adapter.BottomDialogAdapter

class BottomDialog(activity: AppCompatActivity, list: MutableList<String>, listener: OnBottomDialogItemClickListener) : BaseDialog(activity, R.layout.dialog_bottom) {

    /**
     * Spreads the array into a new mutable list and passes it to the primary constructor.
     */
    constructor(activity: AppCompatActivity, strings: Array<String>, listener: OnBottomDialogItemClickListener) : this(activity, mutableListOf(*strings), listener)

    init {
        findViewById<RecyclerView>(R.id.recycler_view)?.let {
            it.layoutManager = LinearLayoutManager(activity)
            val adapter = BottomDialogAdapter(list)
            // Calls dismiss before the listener, so the listener runs after the dialog has been
            // dismissed.
            adapter.setOnItemClickListener { _, _, position ->
                dismiss()
                listener.onItemClick(position)
            }
            it.adapter = adapter
        }
        findViewById<MaterialTextView>(R.id.tv_cancel)?.setOnClickListener {
            dismiss()
        }
        showBottom()
    }

    interface OnBottomDialogItemClickListener {
        fun onItemClick(position: Int)
    }
}
