/*
 * Shows a learning-statistics screen: a bar chart of minutes watched per day, total learning
 * hours, and counts of notes, courses, lessons and continuous learning days. initView binds the
 * views, configures the chart and fills the parallel lists xAxisList and score with one day label
 * and a zero value per bar. initData then starts three presenter requests and shows a loading
 * dialog. Each callback fills its own views, and only the learning-data callbacks close the
 * dialog. Both the study-log and learning-data callbacks write the continuous-learning text, so
 * whichever arrives last is what stays on screen.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.data

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.material.textview.MaterialTextView
import com.example.totomohiro.hnstudy.R
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.ToastUtil
import com.yz.net.bean.study.AchievementInfoBean
import com.yz.net.bean.study.LearnInfoBean
import com.yz.net.bean.study.StudyLogBean

class LearningDataActivity(private val layoutRes: Int = R.layout.activity_learning_data) : BaseMVPActivity<LearningDataContract.View, LearningDataPresenter>(), LearningDataContract.View {

    //总学习时长
    private var mTvTotalLearningTime: TextView? = null

    //柱状图计时栏
    private var mBarChartLearningTime: BarChart? = null

    //我的笔记
    private var mTvNumberOfMyNotes: TextView? = null

    //我的课程
    private var mTvNumberOfMyCourse: TextView? = null

    //我的学习课时
    private var mTvMyLearningLessons: TextView? = null

    //连续学习
    private var mTvContinuousLearning: TextView? = null

    //数据等待
    private var mDialog: ProgressLoadingDialog? = null
    /**
     * Day labels, one per bar, in the same order as score; the label at index i names the bar at x
     * = i.
     */
    private val xAxisList = mutableListOf<String>()

    /**
     * Bar heights in whole minutes, kept index-aligned with xAxisList; a day with no matching log
     * entry keeps 0.
     */
    private val score = mutableListOf<Float>()

    override fun setTitle(): Nothing? {
        return null
    }


    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getBundle(intent: Intent) {}
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).apply {
            setImageResource(R.mipmap.ic_back_white)
            setOnClickListener { finish() }
        }
        findViewById<MaterialTextView>(R.id.tv_title).apply {
            setTextColor(BaseUtil.getResColor(R.color.white))
            setText(R.string.learning_data)
        }
        mDialog = ProgressLoadingDialog(activity)
        mTvTotalLearningTime = findViewById(R.id.tv_total_learning_time)
        mBarChartLearningTime = findViewById(R.id.bar_chart_learning_time)
        mTvNumberOfMyNotes = findViewById(R.id.tv_number_of_my_notes)
        mTvNumberOfMyCourse = findViewById(R.id.tv_number_of_my_course)
        mTvMyLearningLessons = findViewById(R.id.tv_my_learning_lessons)
        mTvContinuousLearning = findViewById(R.id.tv_continuous_learning)

        // The chart is configured before any data exists, so it shows the no-data text until
        // getStudyLogSuccess assigns a BarData.
        mBarChartLearningTime?.apply {
            setNoDataText("正在初始化...")
            setMaxVisibleValueCount(60)
            setPinchZoom(false)
            isDoubleTapToZoomEnabled = false
            setDrawBarShadow(false)
            setDrawGridBackground(false)
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
            }
            animateXY(2000, 2000)
            legend.isEnabled = false//隐藏下面的注释
            axisLeft.apply {
                setDrawZeroLine(false)
                mAxisMinimum = 0f
                axisMinimum = 0f
                setDrawGridLines(true)
            }
            axisRight.isEnabled = false

            // An empty Description replaces the chart's default description label so no text is
            // drawn in its corner.
            val description = Description()
            description.text = ""
            setDescription(description)
        }?.invalidate()

        // Each label gets a 0 so the chart always has one bar per day, even when the log comes
        // back empty or null.
        for (str in DateTimeUtils.getPastDaysList(7)) {
            xAxisList.add(str)
            score.add(0f)
        }
    }

    override fun initData() {

        // The three requests are independent and their callbacks may arrive in any order.
        mPresenter?.getStudyLog()
        mPresenter?.getLearningData()
        mPresenter?.getAchievementInfo()

        // Only onLearningDataSuccess and onLearningDataError dismiss this dialog; the other two
        // callbacks leave it open.
        mDialog?.show()
    }


    /**
     * Each log entry's stateDate is parsed as yyyy-MM-dd and reformatted as MM-dd so it can be
     * compared with the labels. A match sets score at that index, so an entry matching label 3
     * sets score[3]. An entry whose day is not among the labels changes nothing, and a second
     * entry for the same day overwrites the first. When data is null, the chart is still rebuilt
     * from the current scores.
     */
    override fun getStudyLogSuccess(data: StudyLogBean?) {
        val size = xAxisList.size
        if (data != null) {
            mTvContinuousLearning?.text = "${data.learnDays}"
            val list = data.dateList
            if (list.isNullOrEmpty()) {

            } else {
                for (bean in list) {
                    val time = DateTimeUtils.timeToDate("yyyy-MM-dd", bean.stateDate)
                    val timeStr = DateTimeUtils.dateToTime("MM-dd", time)
                    for (i in 0 until size) {
                        if (xAxisList[i] == timeStr) {
                            score[i] = DateTimeUtils.wholeMinutes(bean.watchTime).toFloat()
                        }
                    }
                }
            }
        }
        // The x value of each bar is its index, which lets the axis formatter below turn the value
        // back into a list position.
        val entries = mutableListOf<BarEntry>()
        for (index in 0 until size) {
            entries.add(BarEntry(index.toFloat(), score[index]))
        }
        val dataSet = BarDataSet(entries, "时间")
        dataSet.color = BaseUtil.getResColor(R.color.FFA7CAFF)
        // Bar values are drawn as whole numbers by truncation, so 12.9 is shown as 12.
        dataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return try {
                    value.toInt().toString()
                } catch (e: Exception) {
                    value.toString()
                }
            }
        }


        mBarChartLearningTime?.data = BarData(dataSet)
        mBarChartLearningTime?.xAxis?.apply {
            // The last index is labelled with the word for today, and every other index shows its
            // MM-dd label. With 7 labels, index 6 reads "today" and indexes 0 to 5 show their
            // dates.
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = value.toInt()
                    return if (index == size - 1) {
                        "今天"
                    } else xAxisList[index] ?: ""
                }


            }
            // Asking for one label per bar keeps each day's label under its own bar.
            setLabelCount(size, false)
        }
        mBarChartLearningTime?.axisLeft?.apply {
            setDrawZeroLine(false)
            mAxisMinimum = 0f
            axisMinimum = 0f
            setDrawGridLines(true)
            // The left axis keeps its grid lines but blanks every label, so the only numbers shown
            // are the values on the bars.
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return ""
                }
            }

        }
        mBarChartLearningTime?.invalidate()
    }

    override fun getStudyLogError(message: String) {}
    /**
     * The total is shown in whole hours only when it is above 1000*60*60 = 3,600,000; a value of
     * exactly 3,600,000 or below, or null data, shows the "less than 1" text instead.
     */
    override fun getAchievementInfoSuccess(data: AchievementInfoBean?) {
        val time = when(data){
            null -> "小于1"
            else ->
                when{
                    data.totalLearnTime > 1000*60*60 -> "${DateTimeUtils.wholeHours(data.totalLearnTime)}"
                    else -> "小于1"
                }

        }
        mTvTotalLearningTime?.text = getString(R.string.total_learning_time_colon_s_hours, time
                )
    }


    /**
     * Closes the loading dialog on success, whatever state the other two requests are in.
     */
    override fun onLearningDataSuccess(data: LearnInfoBean?) {
        mDialog?.dismiss()
        mTvNumberOfMyNotes?.text = "${data?.videoNoteCount}"
        mTvNumberOfMyCourse?.text = "${data?.learnCourseNum}"
        mTvMyLearningLessons?.text = "${data?.learnVideoNum}"
        mTvContinuousLearning?.text = "${data?.learnDays}"
    }

    /**
     * A failed learning-data request also closes the dialog and shows the server's message as a
     * toast.
     */
    override fun onLearningDataError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }
}
