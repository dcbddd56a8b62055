/*
 * Shows each Course as one banner page: its name, type, start and finish dates, plus a status
 * area. Which layout is shown depends on the course type, source, begin flag and progress.
 * onCreateHolder inflates route_banner_layout into a ViewHolder that caches the child views.
 * onBindView reads the Course and its progressData (VideoLogBean) to set text and visibility. It
 * also wires the certificate button to open CertificateActivity with the course name and finish
 * time.
 */
package com.example.totomohiro.hnstudy.adapter.study

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.certificate.detail.CertificateActivity
import com.youth.banner.adapter.BannerAdapter
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.NumberUtils
import com.yz.net.bean.course.Course
import com.yz.net.bean.course.VideoLogBean

/**
 * The activity serves both as the inflater's context and as the launcher for the certificate
 * screen.
 */
class RouteBannerAdapter(private val activity: AppCompatActivity, data: List<Course>) :
    BannerAdapter<Course, RouteBannerAdapter.ViewHolder>(data) {
    private val mInflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * The page is inflated without attaching it to parent, since the banner attaches it.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.route_banner_layout, parent, false)
        return ViewHolder(view)
    }

    /**
     * All child views are looked up once per holder so each bind only sets text and visibility.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //课程名称
        var titleText: TextView = itemView.findViewById(R.id.titleText)

        //课程类型
        var courseTypeText: TextView = itemView.findViewById(R.id.courseTypeText)

        //开课时间
        var courseStartTimeText: TextView = itemView.findViewById(R.id.courseStartTimeText)

        //课程完成时间
        var courseCompleteTimeText: TextView = itemView.findViewById(R.id.courseCompleteTimeText)

        //课程得分
        var courseFractionText: TextView = itemView.findViewById(R.id.courseFractionText)

        //完成布局
        var completeLayout1: LinearLayout = itemView.findViewById(R.id.completeLayout1)

        //课程总用时
        var courseDayText: TextView = itemView.findViewById(R.id.courseDayText)

        //课程进度条
        var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

        //进度条布局
        var progressBarLayout: LinearLayout = itemView.findViewById(R.id.progressBarLayout)

        //未完成布局
        var notCompleteLayout1: LinearLayout = itemView.findViewById(R.id.notCompleteLayout1)

        //课程简介
        var courseDescText: TextView = itemView.findViewById(R.id.courseDescText)

        //课程进度文字
        var progressText: TextView = itemView.findViewById(R.id.progressText)

        //作业布局
        var completeLayout2: LinearLayout = itemView.findViewById(R.id.completeLayout2)

        //点击完成布局中查看证书按钮
        var certificateBtn: Button = itemView.findViewById(R.id.certificateBtn)
    }

    /**
     * Holders are reused across pages, so each branch sets the visibility of the layouts it needs
     * again.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindView(holder: ViewHolder?, dataBean: Course?, position: Int, size: Int) {
        val title = dataBean?.courseName
        holder?.titleText?.text = title

        val type = dataBean?.courseType
        // A null type, or a value outside 1 to 4, leaves the type text as it was.
        when (type) {
            1 -> {
                holder?.courseTypeText?.text = "课程类型：必修课"
            }
            2 -> {
                holder?.courseTypeText?.text = "课程类型：公开课"
            }
            3 -> {
                holder?.courseTypeText?.text = "课程类型：选修课"
            }
            4 -> {
                holder?.courseTypeText?.text = "课程类型：语言课"
            }
        }

        val data: VideoLogBean? = dataBean?.progressData
        val startTime = dataBean?.begin_month
        // A null or empty begin_month hides the start-time line.
        if (!startTime.isNullOrEmpty()) {
            holder?.courseStartTimeText?.visibility = View.VISIBLE
            holder?.courseStartTimeText?.text = "开课时间：$startTime"
        } else {
            holder?.courseStartTimeText?.visibility = View.GONE
        }

        // A missing progress record also gives 0, so the completion date line is hidden unless
        // finish_time is nonzero.
        val finishTime = data?.finish_time ?: 0L
        if (finishTime != 0L) {
            holder?.courseCompleteTimeText?.visibility = View.VISIBLE
            holder?.courseCompleteTimeText?.text = "课程完成时间：" + DateTimeUtils.timeFormat(
                "yyyy-MM-dd", finishTime
            )
        } else {
            holder?.courseCompleteTimeText?.visibility = View.GONE
        }

        val desc = dataBean?.courseDesc
        // Type 2 courses, or any course with courseSource 1, show only the description layout. The
        // certificate button appears only for type 2 with a percentage of exactly 100.0, e.g.
        // finish_count 5 of total_count 5. For courseSource 1 with another type it stays hidden.
        if (type == 2 || dataBean?.courseSource == 1) {
            holder?.completeLayout2?.visibility = View.VISIBLE
            holder?.completeLayout1?.visibility = View.GONE
            holder?.notCompleteLayout1?.visibility = View.GONE
            holder?.courseDescText?.text = "课程简介：\n$desc"
            holder?.certificateBtn?.visibility = if (type == 2 && NumberUtils.percentageDownDouble(
                    data?.finish_count ?: 0,
                    data?.total_count ?: 0
                ) == 100.0
            ) View.VISIBLE
            else View.GONE
        } else if (dataBean?.begin_enable == 0) {
            // When begin_enable is 0, only the description is shown and the certificate button is
            // hidden.
            holder?.completeLayout2?.visibility = View.VISIBLE
            holder?.completeLayout1?.visibility = View.GONE
            holder?.notCompleteLayout1?.visibility = View.GONE
            holder?.certificateBtn?.visibility = View.GONE
            holder?.courseDescText?.text = "课程简介：\n$desc"
        } else {
            // Both counts fall back to 0 when there is no progress record.
            val current = data?.finish_count ?: 0
            val total = data?.total_count ?: 0
            // The comparison is exact: 10 of 10 takes the finished view, while 9 of 10 takes the
            // progress-bar view below.
            if (NumberUtils.percentageDownDouble(current, total) == 100.0) {
                holder?.completeLayout1?.visibility = View.GONE
                // The finished view shows score and total time in notCompleteLayout1 and hides
                // both completeLayout1 and the progress bar.
                holder?.notCompleteLayout1?.visibility = View.VISIBLE
                holder?.completeLayout2?.visibility = View.GONE
                holder?.progressBarLayout?.visibility = View.GONE
                holder?.courseFractionText?.text = "课程得分：" + dataBean?.score + "分"
                holder?.courseDayText?.text =
                    "总用时：" + DateTimeUtils.daysHoursMinutes(data?.sum_time ?: 0L)
                val homework = dataBean?.hasHomeWork
                holder?.certificateBtn?.visibility =
                    if (homework.isNullOrEmpty() || homework == "1" && (dataBean!!.hwscore.length > 0 && dataBean.hwscore != "F")) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            } else {
                holder?.completeLayout1?.visibility = View.GONE
                holder?.certificateBtn?.visibility = View.GONE
                holder?.notCompleteLayout1?.visibility = View.VISIBLE
                holder?.progressBarLayout?.visibility = View.VISIBLE
                holder?.courseDayText?.text =
                    "已用时：" + DateTimeUtils.daysHoursMinutes(data?.sum_time ?: 0L)
                // The bar uses raw counts, so 3 of 12 fills a quarter; the label uses
                // percentageDown for the same pair.
                holder?.progressBar?.max = total
                holder?.progressBar?.progress = current
                holder?.progressText?.text = "${NumberUtils.percentageDown(current, total)}%"
                val homework = dataBean?.hasHomeWork
                // A null or empty hasHomeWork hides the homework row. "1" reads as submitted, and
                // any other value as not submitted.
                if (homework.isNullOrEmpty()) {
                    holder?.completeLayout2?.visibility = View.GONE
                } else {
                    holder?.completeLayout2?.visibility = View.VISIBLE
                    holder?.courseDescText?.text = if (homework == "1") "已提交作业" else "未提交作业"
                }
            }
        }

        // The listener is replaced on every bind, so it carries this page's title and finish time,
        // which is 0 when there is no progress record.
        holder?.certificateBtn?.setOnClickListener {
            activity.startActivity(
                Intent(
                    activity,
                    CertificateActivity::class.java
                ).putExtras(
                    bundleOf(
                        "courseName" to title,
                        "lastTime" to (data?.finish_time ?: 0L)
                    )
                )
            )
        }
    }
}
