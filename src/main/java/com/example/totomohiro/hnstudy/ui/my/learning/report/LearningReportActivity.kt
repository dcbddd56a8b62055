/*
 * Shows a student's learning report for one semester: radar chart, three scores, a grade letter, a
 * class-ranking bar and a per-semester ranking line chart. initData asks the presenter for the
 * semester list, getLearnDaysSuccess stores it in learnDaysData, selects the first entry and
 * requests that report. Tapping the semester label opens a picker over the same list, and
 * onOptionsSelect requests the chosen report and shows the loading dialog. Every success or error
 * callback dismisses that dialog, and getLearnReportSuccess redraws all widgets from the returned
 * bean.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.report

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.example.totomohiro.hnstudy.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.textview.MaterialTextView
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.study.studyData.LearnDaysBean
import com.yz.net.bean.study.studyData.LearnReportBean
import com.yz.widget.chart.RadarView
import com.yz.widget.chart.TrendChartOfClassRankingInEachSemesterLineChartView
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The layout is taken from the constructor argument, defaulting to the report layout, and
 * getLayoutRes hands it to the base class.
 */
class LearningReportActivity(private val layoutRes: Int = R.layout.activity_learning_report) : BaseMVPActivity<LearningReportContract.View, LearningReportPresenter>(), LearningReportContract.View, View.OnClickListener, OnOptionsSelectListener, OnChartValueSelectedListener{

    override fun getLayoutRes() = layoutRes

    private var mTvSelectSemester: TextView? = null
    private var mRadarViewThreeDimensionalCapabilityChart: RadarView? = null
    private var mTvSynthesizeEvaluate: TextView? = null
    private var mTvLearningEnthusiasm: TextView? = null
    private var mTvStudySeriousness: TextView? = null
    private var mTvOperationCompletion: TextView? = null
    private var mTvMyRanking1: TextView? = null
    private var mProgressbarComprehensiveRatingClassRankingChart: ProgressBar? = null
    private var mTvRankingMax: TextView? = null
    private var mTvMyRanking2: TextView? = null
    private var mTvAllStudents: TextView? = null
    private var mTrendChartOfClassRankingInEachSemesterLineChartView: TrendChartOfClassRankingInEachSemesterLineChartView? = null
    private var mClComprehensiveRatingClassRankingChart: ConstraintLayout? = null
    private var mTvComprehensiveRatingClassRankingChartTitle: TextView? = null
    private var mDialog: ProgressLoadingDialog? = null
    private var mOptionsPickerView: OptionsPickerView<String>? = null
    /**
     * Semester labels in the order the presenter returned them. The picker's first-level index
     * points into this list, so onOptionsSelect reads the label by that index.
     */
    private val learnDaysData: MutableList<String> = ArrayList()

    override fun setTitle(): Nothing? = null

    override fun getBundle(intent: Intent) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Created once here. Only onOptionsSelect shows it, while the report and error callbacks
        // dismiss it.
        mDialog = ProgressLoadingDialog(activity)
        findViewById<ImageView>(R.id.iv_back).apply {
            this.setImageResource(R.mipmap.ic_back_white)
            this.setOnClickListener(this@LearningReportActivity)
        }
        findViewById<MaterialTextView>(R.id.tv_title).text = ""
        mTvSelectSemester = findViewById(R.id.tv_select_semester)
        mRadarViewThreeDimensionalCapabilityChart = findViewById(R.id.radar_view_three_dimensional_capability_chart)
        mTvSynthesizeEvaluate = findViewById(R.id.tv_synthesize_evaluate)
        mTvLearningEnthusiasm = findViewById(R.id.tv_learning_enthusiasm)
        mTvStudySeriousness = findViewById(R.id.tv_study_seriousness)
        mTvOperationCompletion = findViewById(R.id.tv_operation_completion)
        mTvMyRanking1 = findViewById(R.id.tv_my_ranking_1)
        mProgressbarComprehensiveRatingClassRankingChart = findViewById(R.id.progressbar_comprehensive_rating_class_ranking_chart)
        mTvRankingMax = findViewById(R.id.tv_ranking_max)
        mTvMyRanking2 = findViewById(R.id.tv_my_ranking_2)
        mTvAllStudents = findViewById(R.id.tv_all_students)
        mTrendChartOfClassRankingInEachSemesterLineChartView = findViewById(R.id.lcv_trend_chart_of_class_ranking_in_each_semester)
        mTvSelectSemester?.setOnClickListener(this)
        mClComprehensiveRatingClassRankingChart = findViewById(R.id.cl_comprehensive_rating_class_ranking_chart)
        mTvComprehensiveRatingClassRankingChartTitle = findViewById(R.id.tv_comprehensive_rating_class_ranking_chart_title)
    }

    /**
     * Only the semester list is fetched here. The first report is requested from
     * getLearnDaysSuccess once that list arrives.
     */
    override fun initData() {
        mPresenter?.getLearnDays()
    }

    override fun onClick(v: View) {
        // When AntiShake.clickCheck returns true for this view id, the click is dropped before any
        // branch runs.
        if (AntiShake.clickCheck(v.id))
            return
        when (v.id) {
            R.id.iv_back -> {finish()}
            R.id.tv_select_semester -> {
                // Until semesters have loaded the label does nothing, so the picker is never built
                // over an empty list.
                if (learnDaysData.isNotEmpty()) {
                    // The picker is built on the first tap only and is reused afterwards.
                    // setPicker receives learnDaysData at that moment.
                    if (null == mOptionsPickerView) {
                        mOptionsPickerView = OptionsPickerBuilder(activity, this)
                                .setOutSideCancelable(false)
                                .setLayoutRes(R.layout.pickerview_options_custom) { v ->
                                    v?.findViewById<TextView>(R.id.tv_title)?.text = "选择学期"
                                    v?.findViewById<View>(R.id.iv_close)?.setOnClickListener { mOptionsPickerView?.dismiss() }
                                    v?.findViewById<View>(R.id.tv_confirm)?.setOnClickListener {
                                        // returnData passes the current wheel position to the
                                        // select listener, this activity's onOptionsSelect, before
                                        // the dialog closes.
                                        mOptionsPickerView?.returnData()
                                        mOptionsPickerView?.dismiss()
                                    }
                                }
                                .build()
                        mOptionsPickerView?.setPicker(learnDaysData)
                    }
                    mOptionsPickerView?.show()
                }
            }
        }
    }

    /**
     * Only options1 is used because the picker has a single level of semester labels.
     */
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        val text = learnDaysData[options1]
        mTvSelectSemester?.text = "学期：$text"
        mPresenter?.getLearnReport(text)
        // The dialog is shown after the request is sent and is closed by getLearnReportSuccess or
        // getLearnReportError.
        mDialog?.show()
    }

    override fun onNothingSelected() {

    }

    /**
     * If data or studentEvaluate is null, every score and the rank stay 0, so the charts and texts
     * show zeros rather than keeping the previous semester.
     */
    override fun getLearnReportSuccess(data: LearnReportBean?) {
        mDialog?.dismiss()
        var studyInitiative = 0
        var studySerious = 0
        var homeworkFinish = 0
        var classRank = 0
        var synthesizeEvaluate = 0
        data?.studentEvaluate?.run {
            studyInitiative = this.studyInitiative
            studySerious = this.studySerious
            homeworkFinish = this.homeworkFinish
            classRank = this.classRank
            synthesizeEvaluate = this.synthesizeEvaluate
        }
        //三维度能力雷达图
        mRadarViewThreeDimensionalCapabilityChart?.setSpider(3, 100, doubleArrayOf(homeworkFinish.toDouble(), studySerious.toDouble(), studyInitiative.toDouble()))
        mTvLearningEnthusiasm?.text = "$studyInitiative"
        mTvStudySeriousness?.text = "$studySerious"
        mTvOperationCompletion?.text = "$homeworkFinish"
        // Codes 1 to 5 map to A to E. Any other value, including 0 when no evaluation came back,
        // leaves the letter from the last report on screen.
        when(synthesizeEvaluate){
            1 -> mTvSynthesizeEvaluate?.text = "A"
            2 -> mTvSynthesizeEvaluate?.text = "B"
            3 -> mTvSynthesizeEvaluate?.text = "C"
            4 -> mTvSynthesizeEvaluate?.text = "D"
            5 -> mTvSynthesizeEvaluate?.text = "E"
        }
        //综合评价及班级排名柱状图
        mTvMyRanking1?.text = "$classRank"
        mTvMyRanking2?.text = "$classRank"
        // If totalClassStuNum is missing or 0, the integer division in the margin step throws
        // ArithmeticException. It is logged here, and the label keeps its previous position while
        // the texts and bar already set stay updated.
        try {
            val classMaxRank = data?.totalClassStuNum?:0
            mTvRankingMax?.text = classMaxRank.toString()
            mTvAllStudents?.text = classMaxRank.toString()
            mProgressbarComprehensiveRatingClassRankingChart?.max = classMaxRank
            mProgressbarComprehensiveRatingClassRankingChart?.progress = classRank
            // When the rank equals the class size the bar is full, and a separate drawable is used
            // for that case.
            mProgressbarComprehensiveRatingClassRankingChart?.progressDrawable = if (classRank == classMaxRank) {
                ResourcesCompat.getDrawable(resources, R.drawable.progressbar_comprehensive_rating_class_ranking_chart2, null)
            } else {
                ResourcesCompat.getDrawable(resources, R.drawable.progressbar_comprehensive_rating_class_ranking_chart, null)
            }
            // A copy of the label's current params is re-anchored under the chart title and to the
            // container's left edge, with its left margin computed from the rank.
            mTvMyRanking1?.layoutParams = ConstraintLayout.LayoutParams(mTvMyRanking1?.layoutParams).apply {
                topToBottom = mTvComprehensiveRatingClassRankingChartTitle?.id?:0
                leftToLeft = mClComprehensiveRatingClassRankingChart?.id?:0
                topMargin = AutoSizeUtils.dp2px(mClComprehensiveRatingClassRankingChart?.context, 25f)
                // Measured widths come from the last layout pass and read as 0 before the views
                // are measured. Example: bar 600, class 40, rank 10, label 50 gives 600/40 = 15,
                // times 10 = 150, plus 60 minus 50 = 160.
                val progressW = mProgressbarComprehensiveRatingClassRankingChart?.measuredWidth?:0
                val rankingW = mTvMyRanking1?.measuredWidth?:0
                // Keep the ranking label between the start and the end of the progress bar
                var margin = progressW / classMaxRank * classRank + 60 - rankingW
                // A negative result is clamped to 0. The upper clamp keeps the label's right edge
                // from passing the end of the bar.
                if (margin < 0) margin = 0
                leftMargin = if (margin >= progressW - rankingW) progressW - rankingW else margin
            }
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        //班级排名每学期折线图
        var max = 0
        val classRankList = mutableListOf<Int>()
        val dateList = mutableListOf<String>()
        // Ranks and semester labels are appended in the same loop, so index i of classRankList
        // pairs with index i of dateList.
        if (null != data?.ranksList && data.ranksList.isNotEmpty())
            data.ranksList.forEach {
                classRankList.add(it.classRank)
                dateList.add(it.halfYear)
                if (it.classRank > max)
                    max = it.classRank
            }
        // Values, interpolator, axis range, text size and dates are all set before startAnim is
        // called.
        mTrendChartOfClassRankingInEachSemesterLineChartView?.setValues(classRankList)
        mTrendChartOfClassRankingInEachSemesterLineChartView?.interpolator = DecelerateInterpolator()
        mTrendChartOfClassRankingInEachSemesterLineChartView?.setAxisMinValue(0)
        mTrendChartOfClassRankingInEachSemesterLineChartView?.setAxisMaxValue(max + 1)
        mTrendChartOfClassRankingInEachSemesterLineChartView?.setTextSize(4f)
        mTrendChartOfClassRankingInEachSemesterLineChartView?.setDateList(dateList)
        mTrendChartOfClassRankingInEachSemesterLineChartView?.startAnim(2500)
        mTrendChartOfClassRankingInEachSemesterLineChartView?.requestLayout()
        mTrendChartOfClassRankingInEachSemesterLineChartView?.invalidate()
    }

    /**
     * Only the dialog and a toast react. The widgets keep the previously shown report.
     */
    override fun getLearnReportError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }

    /**
     * Chart taps are accepted but have no effect.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {}

    /**
     * The list is rebuilt from scratch, so repeated calls do not duplicate labels.
     */
    override fun getLearnDaysSuccess(data: MutableList<LearnDaysBean>?) {
        learnDaysData.clear()
        if (null != data && data.isNotEmpty())
            data.forEach {
                learnDaysData.add(it.halfYear)
            }
        // The first semester is selected automatically and its report requested without showing
        // the dialog. When the list is empty, the dialog is dismissed and nothing is requested.
        if (learnDaysData.isNotEmpty()) {
            val text = learnDaysData[0]
            mTvSelectSemester?.text = "学期：$text"
            mPresenter?.getLearnReport(text)
        } else
            mDialog?.dismiss()
    }

    /**
     * The semester list stays as it was, empty on first load, so the semester label keeps ignoring
     * taps.
     */
    override fun getLearnDaysError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }
}
