/*
 * A dialog that lists the CheckInfoBean items from the submit check through AgreementAdapter in a
 * vertical list. Its single button only closes it.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.declare

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.apply.AgreementAdapter
import com.yz.base.dialog.BaseDialog
import com.yz.net.bean.apply.CheckInfoBean
import com.yz.widget.ExpandRecyclerView
import android.widget.Button

class DeclareDialog(
    activity: AppCompatActivity,
    listData: List<CheckInfoBean>?
) : BaseDialog(activity, R.layout.dialog_declare) {

    init {
        setWidth(0.7)

        findViewById<Button>(R.id.submitBtn)?.setOnClickListener {
            dismiss()
        }

        // listData may be null and is passed to the adapter as it is.
        findViewById<ExpandRecyclerView>(R.id.listAgreement)?.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = AgreementAdapter(listData)
        }
    }

}
