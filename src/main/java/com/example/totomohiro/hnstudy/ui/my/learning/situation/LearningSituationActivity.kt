/*
 * Runs a learning-statistics screen with a summary block of counters and a required-course
 * completion ring above four line charts. initView binds every view and registers this activity as
 * the listener of the four period radio groups. initData then shows the shared loading dialog and
 * asks the presenter for the summary and the four chart series. Each success callback dismisses
 * the dialog and either fills the summary views or builds parallel value and date lists for
 * initLineChart, while each error callback dismisses and toasts. View fields stay null until
 * initView runs, and every use is null-safe, so earlier calls change nothing.
 */
package com.example.totomohiro.hnstudy.ui.my.learning.situation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RadioGroup
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.google.android.material.textview.MaterialTextView
import com.yz.base.Constant
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.net.bean.study.studyData.LearnSituationTimeDataBean
import com.yz.net.bean.study.studyData.LearnStituationBean
import com.yz.widget.MyCircleProgress
import com.yz.widget.chart.LineChartView

/**
 *
 * Description:     学习情况
 */
class LearningSituationActivity(private val layoutRes: Int = R.layout.activity_learning_situation) :
    BaseMVPActivity<LearningSituationContract.View, LearningSituationPresenter>(),
    LearningSituationContract.View, RadioGroup.OnCheckedChangeListener {
    /**
     * One dialog is shared by every request: initView creates it, initData and onCheckedChanged
     * show it, and every success or error callback dismisses it, so the first response to arrive
     * hides it even while other requests are pending.
     */
    private var mDialog: ProgressLoadingDialog? = null                                      //加载对话框

    /**
     * Because the only constructor parameter has a default, Kotlin also emits a no-argument
     * constructor, which is what the platform uses, so this default layout is the one inflated.
     */
    override fun getLayoutRes(): Int = layoutRes

    /**
     * The screen title is not supplied here; initView writes it into tv_content directly.
     */
    override fun setTitle(): Nothing? = null                                          //标题

    /**
     * No intent extras are read; all data comes from the presenter.
     */
    override fun getBundle(intent: Intent) {}

    /**
     * Fills the summary block. Null data still dismisses the dialog but keeps whatever the views
     * showed before.
     */
    override fun getLearnSituationTimeDataSuccess(data: LearnSituationTimeDataBean?) {
        mDialog?.dismiss()
        data ?: return
        mTvLearningToday?.text = DateTimeUtils.wholeMinutes(data.todayLearnTime).toString()                                     //今日已学习
        // The formatted total is split on commas after trailing empty pieces are dropped; index 0
        // goes to the hour view and index 1 to the minute view, so the string must yield at least
        // two pieces.
        DateTimeUtils.millisecondForHour(data.totalLearnTime).split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray().let {
                mTvCumulativeViewingTimeHourNum?.text = it[0]                                   //累计学习时长
                mTvCumulativeViewingTimeMinuteNum?.text = it[1]                                 //累计学习时长
            }

        mTvContinuousLearning?.text = data.continuousLearnDays.toString()                       //连续学习天数
        mTvAccumulatedLearningDays?.text = data.learnTotalDays.toString()                       //累计学习天数
        mTvAccumulatedNumberOfLiveBroadcastSessions?.text = data.watchLiveTimes.toString()      //累计可看直播场数
        mTvAccumulatedCoursesCompleted?.text = data.finishCourseNum.toString()                  //累计完成课程
        mTvRequiredCourses?.text = data.finishBXCourseNum.toString()                            //必修课
        mTvElectiveCourses?.text = data.finishXXCourseNum.toString()                            //选修课
        // Multiplying by 100 and truncating with toInt turns a rate of 0.876 into 87.6 and then
        // 87; the same integer drives both the percentage label and the ring.
        data.bxFinishRate.times(100).toInt().run {
            mTvCompletionRateOfRequiredCourses?.text = this.toString()                          //必修课程完成率-百分比数字
            mProgressCompletionRateOfRequiredCourses?.setCurrent(this)                          //必修课程完成率
        }
    }
    override fun getLearnSituationTimeDataError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }

    /**
     * Each bean adds its watch time in whole minutes and its date at the same index, keeping the
     * two lists parallel for the chart, and maxNum keeps the largest minute value. Null or empty
     * data gives empty lists and maxNum 0, and the chart is still reset with them. For example,
     * beans converting to 30, 75 and 12 minutes give maxNum 75.
     */
    override fun getWatchTimeAanalysisSuccess(data: MutableList<LearnStituationBean>?) {
        mDialog?.dismiss()
        val listDay = ArrayList<String>()
        val listData = ArrayList<Int>()
        var maxNum = 0
        data?.takeIf { it.isNotEmpty() }?.forEach { bean ->
            bean.totalWatchTime.let {
                DateTimeUtils.wholeMinutes(it).let {
                    listData.add(it)
                    listDay.add(bean.date)
                }
            }
            bean.totalWatchTime.let maxNumAdd@{
                val watchTime = DateTimeUtils.wholeMinutes(it)
                if (watchTime > maxNum) maxNum = watchTime
            }
        }
        initLineChart(
            listData, listDay, maxNum, getString(R.string.minute), mLcvLearningTime
        )
    }

    override fun getWatchTimeAanalysisError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }

    /**
     * Same pattern as the watch-time chart, but the day counts are used as they are, with no
     * conversion, and the unit label is "天".
     */
    override fun getLearnDaysAanalysisSuccess(data: MutableList<LearnStituationBean>?) {
        mDialog?.dismiss()
        val listDay = ArrayList<String>()
        val listData = ArrayList<Int>()
        var maxNum = 0
        data?.takeIf { it.isNotEmpty() }?.forEach { bean ->
            bean.days.let {
                listData.add(it)
                listDay.add(bean.date)
            }
            bean.days.let maxNumAdd@{
                if (it > maxNum) maxNum = it
            }
        }
        initLineChart(
            listData, listDay, maxNum, "天", mLcvLearningDays
        )
    }

    override fun getLearnDaysAanalysisError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }

    /**
     * Same pattern using the live-session counts, labelled "次".
     */
    override fun getWatchLiveTimesAanalysisSuccess(data: MutableList<LearnStituationBean>?) {
        mDialog?.dismiss()
        val listDay = ArrayList<String>()
        val listData = ArrayList<Int>()
        var maxNum = 0
        data?.takeIf { it.isNotEmpty() }?.forEach { bean ->
            bean.times.let {
                listData.add(it)
                listDay.add(bean.date)
            }
            bean.times.let maxNumAdd@{
                if (it > maxNum) maxNum = it
            }
        }
        initLineChart(
            listData, listDay, maxNum, "次", mLcvAttendLiveBroadcast
        )
    }

    override fun getWatchLiveTimesAanalysisError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }

    /**
     * Same pattern using the finished-course counts, labelled "科".
     */
    override fun getFinishNumAanalysisSuccess(data: MutableList<LearnStituationBean>?) {
        mDialog?.dismiss()
        val listDay = ArrayList<String>()
        val listData = ArrayList<Int>()
        var maxNum = 0
        data?.takeIf { it.isNotEmpty() }?.forEach { bean ->
            bean.finishNum.let {
                listData.add(it)
                listDay.add(bean.date)
            }
            bean.finishNum.let maxNumAdd@{
                if (it > maxNum) maxNum = it
            }
        }
        initLineChart(
            listData, listDay, maxNum,
            "科", mLcvCompleteTheCourse
        )
    }

    override fun getFinishNumAanalysisError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }

    /**
     * Pushes a series into a chart and restarts its animation. listData and listDate must be the
     * same length and in the same order, because values and date labels are set separately. maxNum
     * decides the top of the y axis, and a null chart makes every step a no-op.
     */
    private fun initLineChart(
        listData: List<Int>, listDate: List<String>, maxNum: Int, value: String, lineChart: LineChartView?
    ) {
        lineChart?.values = listData
        lineChart?.interpolator = DecelerateInterpolator()
        // The axis always starts at zero, so the scale depends only on maxNum.
        lineChart?.axisMinValue = 0

        //先按1.25倍设置最大值,失败则用1.5倍,再失败则用maxNum+10
        try {
            // Worked numbers for maxNum 75: the first try gives 93 (93.75 truncated), the 1.5
            // fallback gives 112, and the last fallback gives 85. With maxNum 0 the first try
            // already sets 0.
            lineChart?.axisMaxValue = maxNum.times(1.25F).toInt()
        } catch (e: Exception) {
            KLog.eLog(e)

            try {
                lineChart?.axisMaxValue = maxNum.times(1.5F).toInt()
            } catch (e: Exception) {
                KLog.eLog(e)
                lineChart?.axisMaxValue = maxNum + 10
            }
        }

        // Unit label shown with the values, passed in by each caller.
        lineChart?.valueText = value
        lineChart?.textSize = 4.5F
        // Date labels are set after the values; they line up with them only because the callers
        // built both lists in the same loop.
        lineChart?.dateList = listDate
        lineChart?.startAnim(2500)
        // After the properties are replaced, requestLayout and invalidate make the view measure
        // and draw again with the new series.
        lineChart?.requestLayout()
        lineChart?.invalidate()
    }

    /**
     * 学习时长布局
     */
    private var mTvLearningToday: TextView? = null                                          //今日已学习
    private var mTvCumulativeViewingTimeHourNum: TextView? = null                           //累计学习时长
    private var mTvCumulativeViewingTimeMinuteNum: TextView? = null                         //累计学习时长
    private var mTvContinuousLearning: TextView? = null                                     //连续学习天数
    private var mTvAccumulatedLearningDays: TextView? = null                                //累计学习天数
    private var mTvAccumulatedNumberOfLiveBroadcastSessions: TextView? = null               //累计可看直播场数
    private var mTvAccumulatedCoursesCompleted: TextView? = null                            //累计完成课程
    private var mTvRequiredCourses: TextView? = null                                        //必修课
    private var mTvElectiveCourses: TextView? = null                                        //选修课
    private var mProgressCompletionRateOfRequiredCourses: MyCircleProgress? = null          //必修课程完成率
    private var mTvCompletionRateOfRequiredCourses: TextView? = null                        //必修课程完成率-百分比数字

    /**
     * These four groups are told apart in onCheckedChanged by comparing the group argument with
     * these fields, so each must hold the view that has the listener.
     */
    private var mRgLearningTime: RadioGroup? = null                                         //学习时长-日/月/年-切换的按钮组
    private var mLcvLearningTime: LineChartView? = null                                     //学习时长-图标
    private var mRgLearningDays: RadioGroup? = null                                         //学习天数-月/年-切换的按钮组
    private var mLcvLearningDays: LineChartView? = null                                     //学习天数-图标
    private var mRgAttendLiveBroadcast: RadioGroup? = null                                  //观看直播场次-月/年-切换的按钮组
    private var mLcvAttendLiveBroadcast: LineChartView? = null                              //观看直播场次-图标
    private var mRgCompleteTheCourse: RadioGroup? = null                                    //完成课程数-月/年-切换的按钮组
    private var mLcvCompleteTheCourse: LineChartView? = null                                //完成课程数-图标

    /**
     * Binds every view once. The back arrow only finishes the activity, and the title text is set
     * here instead of through setTitle.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.image_view_title_left).setOnClickListener { finish() }
        findViewById<MaterialTextView>(R.id.tv_content).setText(R.string.learning_situation)
        // The dialog must exist before initData runs, or the show call there does nothing.
        mDialog = ProgressLoadingDialog(activity)
        mTvLearningToday = findViewById(R.id.tv_learning_today)                                                                 //今日已学习
        mTvCumulativeViewingTimeHourNum = findViewById(R.id.tv_cumulative_viewing_time_hour_num)                                //累计学习时长
        mTvCumulativeViewingTimeMinuteNum = findViewById(R.id.tv_cumulative_viewing_time_minute_num)                            //累计学习时长
        mTvContinuousLearning = findViewById(R.id.tv_continuous_learning)                                                       //连续学习天数
        mTvAccumulatedLearningDays = findViewById(R.id.tv_accumulated_learning_days)                                            //累计学习天数
        mTvAccumulatedNumberOfLiveBroadcastSessions = findViewById(R.id.tv_accumulated_number_of_live_broadcast_sessions)      //累计可看直播场数
        mTvAccumulatedCoursesCompleted = findViewById(R.id.tv_accumulated_courses_completed)                                    //累计完成课程
        mTvRequiredCourses = findViewById(R.id.tv_required_courses)                                                             //必修课
        mTvElectiveCourses = findViewById(R.id.tv_elective_courses)                                                             //选修课
        mProgressCompletionRateOfRequiredCourses = findViewById(R.id.progress_completion_rate_of_required_courses)              //必修课程完成率
        mTvCompletionRateOfRequiredCourses = findViewById(R.id.tv_completion_rate_of_required_courses)                          //必修课程完成率-百分比数字
        mRgLearningTime = findViewById(R.id.rg_learning_time)                                                                   //学习时长
        mLcvLearningTime = findViewById(R.id.lcv_learning_time)                                                                 //学习时长
        mRgLearningDays = findViewById(R.id.rg_learning_days)                                                                   //学习天数
        mLcvLearningDays = findViewById(R.id.lcv_learning_days)                                                                 //学习天数
        mRgAttendLiveBroadcast = findViewById(R.id.rg_attend_live_broadcast)                                                    //观看直播场次
        mLcvAttendLiveBroadcast = findViewById(R.id.lcv_attend_live_broadcast)                                                  //观看直播场次
        mRgCompleteTheCourse = findViewById(R.id.rg_complete_the_course)                                                        //完成课程数
        mLcvCompleteTheCourse = findViewById(R.id.lcv_complete_the_course)                                                      //完成课程数
        //监听
        mRgLearningTime?.setOnCheckedChangeListener(this)
        // All four groups report to this activity; onCheckedChanged decides which chart to
        // refresh.
        mRgLearningDays?.setOnCheckedChangeListener(this)
        mRgAttendLiveBroadcast?.setOnCheckedChangeListener(this)
        mRgCompleteTheCourse?.setOnCheckedChangeListener(this)
    }

    /**
     * Sends five requests one after another under one dialog. Watch time starts with the day
     * period and the other three charts start with the month period.
     */
    override fun initData() {
        mDialog?.show()
        mPresenter?.getLearnSituationTimeData()                             //查询学习情况数据
        mPresenter?.getWatchTimeAanalysis(Constant.DAY)                     //按日查询观看时长
        mPresenter?.getLearnDaysAanalysis(Constant.MONTH)                   //按月查询学习天数
        mPresenter?.getWatchLiveTimesAanalysis(Constant.MONTH)              //按月查询观看直播场次
        mPresenter?.getFinishNumAanalysis(Constant.MONTH)                   //按月查询完成课程数
    }

    /**
     * 切换各图表的统计周期 日/月/年
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The dialog is shown before the group and button are matched, so it appears for any
        // change this listener receives.
        mDialog?.show()
        // Only the learning-time group offers a day option; the other three groups choose only
        // between month and year.
        if (group == mRgLearningTime) {
            when (checkedId) {
                R.id.rb_learning_time_day -> mPresenter?.getWatchTimeAanalysis(Constant.DAY)
                R.id.rb_learning_time_month -> mPresenter?.getWatchTimeAanalysis(Constant.MONTH)
                R.id.rb_learning_time_year -> mPresenter?.getWatchTimeAanalysis(Constant.YEAR)
            }
        } else if (group == mRgLearningDays)  {
            when (checkedId) {
                R.id.rb_learning_days_month -> mPresenter?.getLearnDaysAanalysis(Constant.MONTH)
                R.id.rb_learning_days_year -> mPresenter?.getLearnDaysAanalysis(Constant.YEAR)
            }
        } else  if (group == mRgAttendLiveBroadcast) {  //观看直播场次
            when (checkedId) {
                R.id.rb_attend_live_broadcast_month -> mPresenter?.getWatchLiveTimesAanalysis(Constant.MONTH)
                R.id.rb_attend_live_broadcast_year -> mPresenter?.getWatchLiveTimesAanalysis(Constant.YEAR)
            }
        } else if (group == mRgCompleteTheCourse)  {                             //完成课程数
            when (checkedId) {
                R.id.rb_complete_the_course_month -> mPresenter?.getFinishNumAanalysis(Constant.MONTH)
                R.id.rb_complete_the_course_year -> mPresenter?.getFinishNumAanalysis(Constant.YEAR)
            }
        }

    }
}
