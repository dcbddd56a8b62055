/*
 * Lets a student enter a code and a name, pick a major from a list the presenter fetches, and
 * submit all three for binding. The major list is requested when data loads, and again on a tap
 * while it is still empty. Each answer replaces mMajorList, which also feeds the picker. The bind
 * button checks that all three texts are non-empty before calling the presenter. A successful bind
 * opens the apply screen and closes this one.
 */
package com.example.totomohiro.hnstudy.ui.my.bindingclass

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView


import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.apply.ApplyStudentActivity
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.SoftKeyBoardListener
import com.yz.base.util.ToastUtil
import com.yz.net.bean.Dict

/**
 * 绑定班级
 */
class BinDingClassActivity(private val layoutRes: Int = R.layout.activity_bin_ding_class) :
        BaseMVPActivity<BinDingClassContract.View, BinDingClassPresenter>(), BinDingClassContract.View, View.OnClickListener {

    /**
     * Every constructor parameter has a default, so Kotlin also emits the no-argument constructor
     * the system needs to create the activity.
     */
    override fun getLayoutRes() = layoutRes
    private var bindCode: EditText? = null
    private var nameText: EditText? = null
    /**
     * 专业名称
     */
    private var majorText: TextView? = null
    /**
     * 专业列表
     */
    private val mMajorList = mutableListOf<String>()
    private var mOptionsPickerView: OptionsPickerView<String>? = null
    override fun setTitle() = getString(R.string.bind_students)
    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        findViewById<View>(R.id.bindBtn).setOnClickListener(this)
        majorText = findViewById(R.id.majorText)
        majorText?.setOnClickListener(this)
        bindCode = findViewById(R.id.bindCode)
        nameText = findViewById(R.id.nameText)
    }

    /**
     * Starts the major request early so the picker usually has entries by the first tap.
     */
    override fun initData() {
        mPresenter?.getMajorList()
    }

    override fun onClick(view: View) {
        // Hides the keyboard before either action so it does not cover the picker or the toast.
        SoftKeyBoardListener.hideSoftKeyboard(view)
        when (view.id) {
            R.id.bindBtn -> {
                //获取输入的信息
                val code = BaseUtil.getTvText(bindCode)
                val name = BaseUtil.getTvText(nameText)
                val major = BaseUtil.getTvText(majorText)

                // All three texts must be non-empty, and the code text is passed in the idCard
                // position of bindClass.
                if (code.isNotEmpty()&&name.isNotEmpty()&&major.isNotEmpty()) {
                    mPresenter?.bindClass(getActivity(),name,code,major)
                } else {
                    ToastUtil.showToast(getString(R.string.infornull))
                }
            }
            R.id.majorText -> {
                // While no majors have arrived, a tap only repeats the request, and the user must
                // tap again once the answer fills the list.
                if (mMajorList.isEmpty()) {
                    mPresenter?.getMajorList()
                } else {
                    // The picker is built once and reused. Outside taps cannot close it, so only
                    // the close and confirm views dismiss it.
                    if (mOptionsPickerView == null) {
                        mOptionsPickerView = OptionsPickerBuilder(getActivity()
                        ) { options1, options2, options3, v ->
                            majorText?.text = mMajorList[options1]
                        }.setLayoutRes(R.layout.pickerview_options_custom) { v: View? ->
                            v?.findViewById<TextView>(R.id.tv_title)?.text = "请选择专业"
                            v?.findViewById<View>(R.id.iv_close)?.setOnClickListener { ignored: View? ->
                                mOptionsPickerView?.dismiss()
                            }
                            // Confirm passes the selected index to the listener above, which
                            // writes mMajorList[options1] into majorText, and then dismisses the
                            // picker.
                            v?.findViewById<View>(R.id.tv_confirm)?.setOnClickListener { ignored: View? ->
                                mOptionsPickerView?.returnData()
                                mOptionsPickerView?.dismiss()
                            }
                        }.setOutSideCancelable(false).build<String>()
                    }
                    // The list is set on every open so a replaced mMajorList is shown.
                    mOptionsPickerView?.setPicker(mMajorList)
                    mOptionsPickerView?.show()
                }
            }
        }

    }

    /**
     * Each answer replaces the list, so a repeated request does not list a major twice. A null list
     * leaves it empty.
     */
    override fun getMajorList(majorList: MutableList<Dict>?) {
        mMajorList.clear()
        majorList?.forEach {
            mMajorList.add(it.value)
        }
    }

    override fun bindSuccess() {
        startActivity(ApplyStudentActivity::class.java)
        finish()
    }

    override fun getBundle(intent: Intent) {
    }


}
