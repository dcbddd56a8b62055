/*
 * Screen that confirms a student's personal details before a thesis defense. It loads the student
 * record and the defense profile through the presenter, shows them in read-only fields, and copies
 * them into a single CommitInformation. On commit it checks the two English inputs and submits
 * that object. On success it returns RESULT_OK and closes. The activity implements the whole
 * shared defense contract, but it only ever triggers three presenter calls, so most callbacks are
 * empty.
 */
package com.example.totomohiro.hnstudy.ui.thesis.defense

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.example.totomohiro.hnstudy.R
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.BusinessPics
import com.yz.net.bean.thesisDefense.CommitInformation
import com.yz.net.bean.thesisDefense.ThesisDefense
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.Student

/**
 * Because the layout resource has a default value, the activity can be created without arguments.
 */
class ThesisDefenseCommitInformationActivity(private val layoutRes: Int = R.layout.activity_thesis_defense_commit_information) :
    BaseMVPActivity<ThesisDefenseContract.View, ThesisDefensePresenter>(), ThesisDefenseContract.View,
    View.OnClickListener {
    private var mTvName: TextView? = null
    private var mEtEnglishName: EditText? = null
    private var mTvNo: TextView? = null
    private var mTvMajor: TextView? = null
    private var mTvYear: TextView? = null
    private var mEtEnglishTitle: EditText? = null
    /**
     * This object collects values from both load callbacks and from the form, and it is the only
     * thing passed to the presenter on commit.
     */
    private val commitInformation = CommitInformation()

    override fun getBundle(intent: Intent) {

    }

    override fun getLayoutRes(): Int = layoutRes

    override fun setTitle(): String = getString(R.string.personal_information_confirmation)

    override fun initView(savedInstanceState: Bundle?) {
        setTopBarBackgroundWhite()
        mTvName = findViewById(R.id.tv_name)
        mEtEnglishName = findViewById(R.id.et_english_name)
        mTvNo = findViewById(R.id.tv_no)
        mTvMajor = findViewById(R.id.tv_major)
        mTvYear = findViewById(R.id.tv_year)
        mEtEnglishTitle = findViewById(R.id.et_english_title)
        findViewById<View>(R.id.btn_commit).setOnClickListener(this)
        BaseUtil.spanStartRed(findViewById(R.id.tv_1))
        BaseUtil.spanStartRed(findViewById(R.id.tv_2))
        BaseUtil.spanStartRed(findViewById(R.id.tv_3))
        BaseUtil.spanStartRed(findViewById(R.id.tv_4))
        BaseUtil.spanStartRed(findViewById(R.id.tv_5))
        BaseUtil.spanStartRed(findViewById(R.id.tv_6))
    }

    override fun initData() {
        // Both requests start together and their callbacks may arrive in either order. Each one
        // sets different fields, so the order does not matter.
        mPresenter?.getThesisDefenseStudentInfo()
        mPresenter?.getStudent()
        BaseUtil.requestStoragePermissions(this)
    }

    override fun getThesisDefenseStudentInfoSuccess(data: ThesisDefenseStudentInfo) {
        mTvMajor?.text = data.majorEnName
        // The loaded English name pre-fills the editable field and is stored, but at commit it is
        // replaced by whatever the field then contains.
        mEtEnglishName?.setText(data.enName)
        commitInformation.majorEnName = data.majorEnName
        commitInformation.graduateDate = DateTimeUtils.timeFormat("yyyy-MM", data.graduateTime)
        commitInformation.studentEnName = data.enName
        // The register date is parsed as "yyyy-MM" and re-formatted to show only the year, so
        // "2019-09" becomes "2019".
        mTvYear?.text = DateTimeUtils.dateToTime("yyyy", DateTimeUtils.timeToDate("yyyy-MM", data.registerDate))
    }

    override fun getStudentInfoSuccess(data: Student) {
        mTvName?.text = data.studentName
        mTvNo?.text = data.studentNo
        commitInformation.studentName = data.studentName
        commitInformation.studentNo = data.studentNo
    }

    /**
     * RESULT_OK tells the activity that launched this screen for a result that the details were
     * submitted.
     */
    override fun commitInformationSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Load and submit failures leave the screen as it is, with no message shown.
     */
    override fun getStudentInfoError(message: String) {

    }

    override fun commitInformationError(message: String) {

    }

    override fun onClick(v: View) {
        // When clickCheck returns true for this view id, the click is ignored, so rapid repeat
        // taps cannot send the data twice.
        if (AntiShake.clickCheck(v.id)) return
        when (v.id) {
            R.id.btn_commit -> {
                val mEnglishName = mEtEnglishName?.text?.toString()
                // isNullOrEmpty covers a missing view or empty text, and isBlank also rejects
                // whitespace-only input such as "  ". Either way the user sees a toast and nothing
                // is sent.
                if (mEnglishName.isNullOrEmpty() || mEnglishName.isBlank()) {
                    ToastUtil.showToast(getString(R.string.please_enter_your_english_name))
                    return
                }
                val mEnglishTitle = mEtEnglishTitle?.text?.toString()
                if (mEnglishTitle.isNullOrEmpty() || mEnglishTitle.isBlank()) {
                    ToastUtil.showToast(getString(R.string.please_enter_the_english_paper_title))
                    return
                }
                // The text typed by the user wins over the enName loaded earlier.
                commitInformation.studentEnName = mEnglishName
                commitInformation.thesisTitleEn = mEnglishTitle
                // If a load callback has not arrived yet, the fields it sets keep the defaults
                // from the CommitInformation constructor when this is sent.
                mPresenter?.commitInformation(commitInformation)
            }
        }
    }

    /**
     * This screen never issues the requests behind these callbacks, so they have nothing to do.
     */
    override fun insertThesisDefenseSuccess() {
    }

    override fun getThesisDefenseInfoSuccess(data: ThesisDefense) {
    }

    override fun myThesisDefenseStageSuccess(data: ThesisDefense, stage: Int) {
    }

    override fun upLoadFileSuccess(data: String, isReport: Boolean) {
    }

    override fun getBusinessPicsInfoSuccess(data: BusinessPics) {
    }

    override fun getThesisDefenseInfoError(message: String) {
    }

    override fun insertThesisDefenseError(message: String) {
    }


    override fun myThesisDefenseStageError(message: String, stage: Int) {
    }

    override fun getThesisDefenseStudentInfoError() {
    }

    override fun upLoadFileError(message: String, isReport: Boolean) {
    }

    override fun getBusinessPicsInfoError(message: String) {
    }

}
