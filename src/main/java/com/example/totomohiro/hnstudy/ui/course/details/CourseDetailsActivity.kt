/*
 * Runs a course details screen: a video player above a tab pager with description, video list and,
 * for a single course, homework tabs. The presenter's course result fills the fields and builds
 * the tabs. The video fragment then hands back the video list and asks for playback, and play()
 * prepares the player. Player callbacks update the shared playing state and send logs and progress
 * through the presenter. A main-thread handler runs two loops: a per-second watch counter and a
 * periodic save. getLayoutRes reads courseSource, so it picks the series layout only if getBundle
 * has already run.
 */
package com.example.totomohiro.hnstudy.ui.course.details

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View

import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2

import cn.jzvd.CourseJzvdStd
import cn.jzvd.Jzvd

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.MyViewPagerAdapter
import com.example.totomohiro.hnstudy.dialog.SelectCourseDialog
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.course.details.appendix.list.CourseAppendixListActivity
import com.example.totomohiro.hnstudy.ui.course.details.content.ContentFragment
import com.example.totomohiro.hnstudy.ui.course.details.homework.HomeworkFragment
import com.example.totomohiro.hnstudy.ui.course.details.video.VideoFragment
import com.example.totomohiro.hnstudy.ui.my.certificate.detail.CertificateActivity
import com.example.totomohiro.hnstudy.utils.UserUtils
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textview.MaterialTextView
import com.yz.base.BaseFragment
import com.yz.base.Constant
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.course.Course
import com.yz.net.bean.course.CourseVideo

import org.json.JSONObject

/**
 *课程详情
 */
class CourseDetailsActivity :
    BaseMVPActivity<CourseDetailsContract.View, CourseDetailsPresenter>(),
    CourseDetailsContract.View, View.OnClickListener,
    CourseJzvdStd.OnVideoListener, TabLayoutMediator.TabConfigurationStrategy,
    VideoFragment.GetVideoListListener,
    SelectCourseDialog.ChangeVideoAfterFullScreenListener, VideoFragment.ChangeVideoListener {

    /**
     * Uses the player's position units, so the 15000 seek steps and saved progress are compared
     * directly against it; set by play().
     */
    private var duration: Long = 0//总时长
    private var courseId = 0L//课程id
    private var courseVideoId = 0L//课程小节id
    private var lastCourseVideoId = 0L //上次观看的课程小节id
    private var currentTime = 0L//当前观看时间
    private var courseCoverUrl: String? = null//课程图片
    private var courseSource = 0//课程集合(0,单一课程;1一系列课程)
    private var detailsContent: String? = null//课程介绍
    private var title: String? = "" //课程名称
    private var videoTitle: String? = null//视频名称
    private var mVideoUrl: String? = null
    /**
     * Set by onScreenFullscreen and passed to every setUp, so a newly prepared video keeps the
     * current screen mode.
     */
    private var screen: Int = 0//播放器屏幕状态
    private var mAttach: String? = null//附件
    private var finishTime: Long = 0//完成时长
    /**
     * While true, play() skips saving the previous video and only prepares the player without
     * starting it; onRefreshVideoList sets it back to true.
     */
    private var isFirst = true //是否第一次加载
    private var isFirstSpeet = false//是否第一次快进
    /**
     * Each later speed choice logs the time elapsed since the previous choice, measured from this
     * timestamp.
     */
    private var firstSpeetTime = 0L//第一次快进后点击倍数作为当前时间
    private var isPause = false //是否暂停过
    private var isComplete = false  //视频是否播放完毕
    /**
     * Derived as list size minus one in getVideoList, so it is -1 while the list is empty.
     */
    private var mLastPosition = 0  //最后一节的position
    private var selectPosition = 0 //当前选择的视频

    private var currentPositionWhenPlaying = 0L //当前播放位置
    /**
     * Counted in seconds by watchTimeCounter; saveProgress converts it to milliseconds for upload
     * and then resets it to zero.
     */
    private var watchTime = 0L  //观看时间

    private var isPlaying = false //是否正在播放

    private var startTrackingTouchTime = 0L //开始拖动进度条时的播放位置，用于日志记录
    private var pauseTime = 0L  //暂停时的时间，用于日志记录

    /**
     * The three fragments are created once and receive their arguments through setBundle in setTab
     * before the pager adapter is built.
     */
    private val mContentFragment = ContentFragment()

    private val mVideoFragment = VideoFragment()

    private val mHomeworkFragment = HomeworkFragment()

    /**
     * Filled by getVideoList; the select dialog and auto-advance on completion both index into it
     * by position.
     */
    private val mCourseVideoList: MutableList<CourseVideo> = mutableListOf()//视频对象

    /**
     * Both repeating runnables and the delayed start in play() post here, so all of them run on
     * the main thread with the player callbacks.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }
    private var mDialog: ProgressLoadingDialog? = null
    private var layoutInflater: LayoutInflater? = null
    /**
     * Kept parallel with listString: index i of listString is the title of listFragment[i], and
     * onConfigureTab reads titles by that index.
     */
    private val listFragment: MutableList<BaseFragment> = mutableListOf()
    private val listString: MutableList<String> = mutableListOf()
    private var mTvTitle: MaterialTextView? = null//标题
    private var mVideoPlayer: CourseJzvdStd? = null
    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager2? = null
    private var mTvAppendix: MaterialTextView? = null

    /**
     * Each missing field falls back to null or 0. The certificate icon shows only when cert equals
     * 1, and setTab builds the tabs now that courseSource is known.
     */
    override fun getCourseDetailsSuccess(data: Course?) {
        courseCoverUrl = data?.courseCoverUrl
        ShowImageUtils.showImage(
            mVideoPlayer?.thumbImageView,
            getActivity(),
            courseCoverUrl
        )
        detailsContent = data?.courseDetail
        title = data?.courseName
        courseSource = data?.courseSource ?: 0
        mVideoPlayer?.setCourseSource(courseSource)
        finishTime = data?.progressData?.finish_time ?: 0
        lastCourseVideoId = data?.lastWatchInfo?.courseVideoId ?: 0
        topBarView.ivTopBarRight.visibility =
            if ((data?.cert ?: 0) == 1) View.VISIBLE else View.GONE
        if (!title.isNullOrEmpty()) {
            setTopBarTitle(title)
            mTvTitle?.text = title
        }
        setTab()
        mAttach = data?.attach

        if (!mAttach.isNullOrEmpty()) {
            mTvAppendix?.visibility = View.VISIBLE
            mTvAppendix?.text =
                BaseUtil.getResString(
                    R.string.view_d_attachments,
                    if (mAttach != null && mAttach!!.contains(",")) {
                        // Counts comma-separated entries after dropping trailing empty ones:
                        // "a,b,c" gives 3, "a,b," splits into "a","b","" and gives 2, and a value
                        // with no comma shows 1.
                        mAttach?.split(",".toRegex())?.toTypedArray()?.dropLastWhile { it.isEmpty() }
                            ?.toTypedArray()?.size.toString()
                    } else {
                        "1"
                    }
                )
        } else {
            mTvAppendix?.visibility = View.GONE
        }
        // Runs only after the tabs and attachment label are set, so the loading dialog shown in
        // initData stays up during setup.
        mDialog?.dismiss()
    }

    /**
     * A failed load closes the screen, since there is nothing to show without the course data.
     */
    override fun getCourseDetailsError(message: String) {
        mDialog?.dismiss()
        ToastUtil.showToast(message)
        finish()
    }

    override fun getLayoutRes(): Int {
        // Value 1 selects the series layout; any other value, including the default 0, selects the
        // single-course layout.
        return if (courseSource == 1) {
            R.layout.activity_course_details2
        } else {
            R.layout.activity_course_details
        }
    }

    override fun setTitle(): String {
        return title ?: ""
    }

    /**
     * Only the details and video tabs are registered here; the homework tab is added later in
     * setTab, once the response confirms a single course.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDialog = ProgressLoadingDialog(getActivity())
        findViewById<View>(R.id.iv_top_bar_left).setOnClickListener(this)
        mVideoPlayer = findViewById(R.id.video_player)
        mTvTitle = findViewById(R.id.tv_title)
        mTabLayout = findViewById(R.id.tab_layout)
        mViewPager = findViewById(R.id.view_pager)
        //右上角证书图标
        with(topBarView) {
            setTopBarIvRightClick(R.drawable.certificate_icon, this@CourseDetailsActivity)
            ivTopBarRight.visibility = View.GONE
        }
        //选择课程
        mVideoPlayer?.mIvSelectVideo?.setOnClickListener(this)
        //快进
        mVideoPlayer?.mIvFastForward?.setOnClickListener(this)
        //快退
        mVideoPlayer?.mIvBackOff?.setOnClickListener(this)
        mVideoPlayer?.setOnVideoListener(this)
        layoutInflater = LayoutInflater.from(getActivity())

        // The listener is attached before the mediator exists, so it restyles tabs on every later
        // selection change.
        mTabLayout?.addOnTabSelectedListener(mOnTabSelectedListener)
        listString.add(getString(R.string.details))
        listFragment.add(mContentFragment)
        listString.add(getString(R.string.video))
        mVideoFragment.setGetVideoListListener(this)
        mVideoFragment.setChangeVideoListener(this)
        listFragment.add(mVideoFragment)
        mTvAppendix = findViewById(R.id.tv_appendix)
        mTvAppendix?.setOnClickListener(this)
    }


    /**
     * Builds a tab view with white icon, text and background when selected and gray otherwise.
     * Positions 0 to 2 map to description, video and homework icons; any other position gets no
     * icon.
     */
    private fun initMyTab(isSelect: Boolean, position: Int, title: CharSequence?): View? {
        //生成自定义Tab页签
        val mLayout = layoutInflater?.inflate(R.layout.item_course_details_tab, null, false)
        val ivIcon: ShapeableImageView? = mLayout?.findViewById(R.id.iv_icon)
        val tvTitle: MaterialTextView? = mLayout?.findViewById(R.id.tv_title)
        tvTitle?.text = title
        if (isSelect) {
            when (position) {
                0 -> ivIcon?.setImageResource(R.mipmap.ic_my_course_desc_white)
                1 -> ivIcon?.setImageResource(R.mipmap.ic_my_course_video_white)
                2 -> ivIcon?.setImageResource(R.mipmap.ic_my_course_homework_white)
            }
            tvTitle?.setTextColor(BaseUtil.getResColor(R.color.white))
            mLayout?.setBackgroundResource(R.drawable.bg_rb_course_details_select)
        } else {
            when (position) {
                0 -> ivIcon?.setImageResource(R.mipmap.ic_my_course_desc_gray)
                1 -> ivIcon?.setImageResource(R.mipmap.ic_my_course_video_gray)
                2 -> ivIcon?.setImageResource(R.mipmap.ic_my_course_homework_gray)
            }
            tvTitle?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.ff666666))
            mLayout?.setBackgroundResource(R.drawable.bg_rb_course_details_un_select)
        }
        return mLayout
    }

    override fun initData() {
        mDialog?.show()
        mPresenter?.getCourseDetails(courseId)
        // Starts the periodic save loop, which keeps rescheduling itself until onDestroy removes
        // it.
        mHandler.postDelayed(runnableSave, Constant.DELAY_TIME)

    }

    /**
     * Reposts itself every 1000 ms. Callers remove it before posting, because two queued copies
     * would each add 1 per second and double the count.
     */
    private val watchTimeCounter = object : Runnable {
        override fun run() {
            watchTime++
            mHandler.postDelayed(this, 1000)
        }
    }

    private val runnableSave = object : Runnable {
        override fun run() {
            // Reads the position on each period whether or not playback is running, so onError
            // reports a recent value.
            mVideoPlayer?.duration
            currentPositionWhenPlaying = mVideoPlayer?.currentPositionWhenPlaying ?: 0
            if (isPlaying) {
                saveProgress()
                // The save stops the per-second counter; the video plays on, so counting goes on.
                mHandler.post(watchTimeCounter)
            }

            // Rescheduled unconditionally, so the loop continues through pauses and only onDestroy
            // stops it.
            mHandler.postDelayed(this, Constant.DELAY_TIME)
        }
    }

    private fun setTab() {
        mContentFragment.setBundle(bundleOf("content" to detailsContent))
        mVideoFragment.setBundle(
            bundleOf(
                "courseId" to courseId,
                "courseSource" to courseSource,
                "lastCourseVideoId" to lastCourseVideoId
            )
        )
        // Only a single course (0) gets a third homework tab. onRefreshVideoList removes the last
        // fragment before the next details request, because this branch appends it again.
        if (courseSource == 0) {
            listString.add(getString(R.string.homework))
            mHomeworkFragment.setBundle(bundleOf("courseId" to courseId))
            listFragment.add(mHomeworkFragment)
        }
        mViewPager?.adapter = MyViewPagerAdapter(listFragment, getActivity())
        // Swiping is disabled, so pages change only through tab taps. The offscreen limit equals
        // the page count, which keeps every fragment alive, including the video fragment that
        // drives playback.
        mViewPager?.isUserInputEnabled = false
        mViewPager?.offscreenPageLimit = listFragment.size
        if (mTabLayout != null && mViewPager != null) {
            // Passes this as the configuration strategy, so onConfigureTab sets each tab's title
            // and initial unselected view as the mediator attaches.
            TabLayoutMediator(mTabLayout!!, mViewPager!!, true, this).attach()
        }
        // Opens on the video tab at index 1, which also triggers the selected styling from the tab
        // listener.
        mTabLayout?.selectTab(mTabLayout?.getTabAt(1))
    }

    /**
     * With no extras, every value falls back to 0 or an empty string, and the details request then
     * uses course id 0.
     */
    override fun getBundle(intent: Intent) {
        val bundle = intent.extras
        courseId = bundle?.getLong("courseId", 0L) ?: 0L
        courseCoverUrl = bundle?.getString("courseCoverUrl") ?: ""
        courseSource = bundle?.getInt("courseSource", 0) ?: 0
        title = bundle?.getString("title") ?: ""
    }

    override fun onClick(view: View) {
        val id = view.id
        // Returns early when AntiShake flags a repeat click on the same view id.
        if (AntiShake.clickCheck(id)) return
        if (id == R.id.iv_top_bar_left) {
            finish()
        } else if (id == R.id.iv_top_bar_right) {
            startActivity(
                bundleOf("courseName" to title, "lastTime" to finishTime),
                CertificateActivity::class.java
            )
        } else if (id == mVideoPlayer?.mIvSelectVideo?.id) {
            if (mCourseVideoList.isNotEmpty() && title != null) {
                SelectCourseDialog(
                    getActivity(),
                    title!!,
                    mCourseVideoList,
                    this
                ).show()
            }
        } else if (id == mVideoPlayer?.mIvFastForward?.id) {
            val currentPosition = mVideoPlayer?.currentPositionWhenPlaying ?: 0 //当前时间
            KLog.eLog("快进$currentPosition，$duration")
            // For a single course, skipping ahead is limited to already-watched content. At
            // position 60000 with max watched 90000 and duration 300000, the gap of 30000 exceeds
            // 15000, so it seeks to 75000. With max watched 70000, the gap of 10000 shows the
            // toast.
            if (courseSource == 0) {//单一课程
                val currentPositionWhenMax = mVideoPlayer?.currentPositionWhenMax ?: 0//已观看进度
                if (currentPositionWhenMax - currentPosition > 15000) {
                    if (duration - currentPosition > 15000) {
                        mVideoPlayer?.mediaInterface?.seekTo(currentPosition + 15000)
                    }
                } else {//未看过的进度不能快进
                    ToastUtil.showToast("未观看的区域不可快进")
                }
            } else {
                // A series course has no watched limit. It only needs more than 15000 remaining,
                // so at 290000 of 300000 nothing happens.
                if (duration - currentPosition > 15000) {//剩余时长大于15秒才可快进
                    mVideoPlayer?.mediaInterface?.seekTo(currentPosition + 15000)
                }
            }
        } else if (id == mVideoPlayer?.mIvBackOff?.id) {
            val currentPosition = mVideoPlayer?.currentPositionWhenPlaying ?: 0//当前时间
            KLog.eLog("快退$currentPosition，$duration")
            // Rewinds only when past 15000: position 40000 seeks to 25000, while 10000 does
            // nothing.
            if (currentPosition > 15000) {
                mVideoPlayer?.mediaInterface?.seekTo(currentPosition - 15000)
            }
        } else if (id == R.id.tv_appendix) {//点击附件
            startActivity(
                bundleOf("attach" to mAttach),
                CourseAppendixListActivity::class.java
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Progress is saved and the player paused before the check below, so the recorded position
        // reflects the point where the screen was left.
        Jzvd.goOnPlayOnPause()
        saveProgress()
        pause()
        try {
            // When the player has no media interface, it is set up again with the last video URL,
            // title and screen mode.
            if (mVideoPlayer?.mediaInterface == null) {
                val url = "https://cdn.videohost.example/" + mVideoUrl
                mVideoPlayer?.originalUrl = url
                mVideoPlayer?.setUp(
                    url,
                    title,
                    screen
                )
            }
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    /**
     * Each step has its own try, so a failure in one does not skip the other. Either way the
     * screen is marked not playing and the fragment's highlight is cleared.
     */
    private fun pause() {
        try {
            mVideoPlayer?.mediaInterface?.pause()
        } catch (e: Exception) {
            KLog.eLog(e)
        }

        try {
            mVideoPlayer?.onStatePause()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        isPlaying = false
        mVideoFragment.setSelectPlaying(selectPosition, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves before the handler callbacks and player are torn down, while the current position
        // and watch count are still available.
        saveProgress()
        mHandler.removeCallbacks(watchTimeCounter)
        mHandler.removeCallbacks(runnableSave)
        // Also clears the delayed startVideo posted by play(), along with any other pending
        // message.
        mHandler.removeCallbacksAndMessages(null)
        mTabLayout?.removeOnTabSelectedListener(mOnTabSelectedListener)
        stop()
        try {
            mVideoPlayer?.mediaInterface = null
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        Jzvd.releaseAllVideos()
        // Stores the last-viewed course in the "course" preferences, with the id written as a
        // string.
        SpUtil.getEditor("course")
            .putString("courseId", courseId.toString())
            .putString("courseName", title)
            .putString("videoName", videoTitle)
            .putString("courseCoverUrl", courseCoverUrl)
            .putInt("courseSource", courseSource)
            .apply()
        KLog.eLog("上次观看", "courseId:" + courseId + ",courseName:" + title + ",videoName:" + videoTitle)
    }

    override fun startVideo() {
        // Clearing the flag makes later saves report the real position rather than the full
        // duration.
        isComplete = false
        KLog.eLog("开始")
    }

    override fun onStatePause() {
        KLog.eLog("暂停")
        saveProgress()
        isPause = true
        // The resume log in onStatePlaying subtracts this timestamp to get the pause length.
        pauseTime = System.currentTimeMillis()
        isPlaying = false
        mVideoFragment.setSelectPlaying(selectPosition, false)
    }

    override fun onStateError() {
        KLog.eLog("失败")
        saveProgress()
    }

    //完成
    override fun onStateAutoComplete() {
        // Saving with isComplete set reports the whole duration as watched. Unless this was the
        // last video, it then advances: with 3 videos, finishing index 0 (last index 2) plays
        // index 1, skipping the play if its URL is empty.
        KLog.eLog("完成")
        isComplete = true
        saveProgress()

        if (selectPosition != mLastPosition) {
            isComplete = false
            val video = mCourseVideoList[++selectPosition]
            if (video.videoUrl.isNotEmpty()) {
                mVideoFragment.setSelectPosition(selectPosition)
                play(video, selectPosition)
            }
        }
    }

    /**
     * 选择播放倍速
     */
    override fun onSelectSpeed(speed: Int) {
        // The first speed choice only records a timestamp. Each later choice logs operateType 2
        // with the chosen speed and the milliseconds since the previous choice.
        if (isFirstSpeet) {
            KLog.eLog("快进")
            mPresenter?.insertVideoLog(
                JSONObject(
                    mapOf(
                        "courseId" to courseId,
                        "totalTime" to duration,
                        "courseVideoId" to courseVideoId,
                        "operateType" to 2,
                        "fastSpeed" to speed,
                        "currentTime" to mVideoPlayer?.currentPositionWhenPlaying,
                        "skipTime" to "",
                        "watchTime" to System.currentTimeMillis() - firstSpeetTime,
                        "isFirst" to if (currentTime == 0L) 0 else 1
                    )
                )
            )
        }
        firstSpeetTime = System.currentTimeMillis()
        isFirstSpeet = true
    }

    /**
     * 开始或恢复播放
     */
    override fun onStatePlaying() {
        // Removing before posting keeps a single counter running when play resumes repeatedly.
        mHandler.removeCallbacks(watchTimeCounter)
        mHandler.post(watchTimeCounter)
        KLog.eLog("开始播放")
        // Only a resume after a pause is logged, as operateType 1, with watchTime equal to the
        // pause length. isFirst is sent as 0 when the current position is 0 and 1 otherwise.
        if (isPause) {//暂停后播放
            mVideoPlayer?.currentPositionWhenPlaying
            currentTime = mVideoPlayer?.currentPositionWhenPlaying ?: 0
            mPresenter?.insertVideoLog(
                JSONObject(
                    mapOf(
                        "courseId" to courseId,
                        "totalTime" to duration,
                        "courseVideoId" to courseVideoId,
                        "operateType" to 1,
                        "fastSpeed" to "",
                        "currentTime" to mVideoPlayer?.currentPositionWhenPlaying,
                        "skipTime" to "",
                        "watchTime" to System.currentTimeMillis() - pauseTime,
                        "isFirst" to if (currentTime == 0L) 0 else 1
                    )
                )
            )
            pauseTime = System.currentTimeMillis()
            isPause = false
        }
        isPlaying = true
        mVideoFragment.setSelectPlaying(selectPosition, true)
    }

    override fun onStartTrackingTouch() {
        mHandler.removeCallbacks(watchTimeCounter)
        mHandler.post(watchTimeCounter)
        // The drag start position is kept so onStopTrackingTouch can compute the distance dragged.
        startTrackingTouchTime = mVideoPlayer?.currentPositionWhenPlaying ?: 0
        KLog.eLog("准备快进:$startTrackingTouchTime")
        saveProgress()
    }

    /**
     * 拉进度条
     */
    override fun onStopTrackingTouch(time: Long) {
        // Logs operateType 3 with the target as skipTime and the drag distance as watchTime:
        // dragging from 30000 to 90000 sends 60000, and a backward drag gives a negative value.
        mHandler.removeCallbacks(watchTimeCounter)
        mHandler.post(watchTimeCounter)
        KLog.eLog("快进到了:$time")
        currentTime = time
        mVideoPlayer?.currentPositionWhenPlaying
        mPresenter?.insertVideoLog(
            JSONObject(
                mapOf(
                    "courseId" to courseId,
                    "totalTime" to duration,
                    "courseVideoId" to courseVideoId,
                    "operateType" to 3,
                    "fastSpeed" to "",
                    "currentTime" to mVideoPlayer?.currentPositionWhenPlaying,
                    "skipTime" to time,
                    "watchTime" to time - startTrackingTouchTime,
                    "isFirst" to if (currentTime == 0L) 0 else 1
                )
            )
        )
    }

    override fun onScreenFullscreen(type: Int) {
        screen = type
    }

    override fun onError(error: String) {
        // Sends the last position sampled by the save loop or saveProgress, which can lag the live
        // position by up to one save period.
        UserUtils.errorSave(1, title, videoTitle, error, currentPositionWhenPlaying)
    }

    /**
     * 储存进度
     */
    private fun saveProgress() {
        // This stops the per-second counter. onStatePlaying, the seek-bar callbacks and the periodic
        // save while playing post it again.
        mHandler.removeCallbacks(watchTimeCounter)
        // The position is sampled before the upload, so the value sent matches the player at save
        // time.
        currentPositionWhenPlaying = mVideoPlayer?.currentPositionWhenPlaying ?: 0
        // watchTime counts seconds, because watchTimeCounter adds 1 each second. Values out of
        // range are cleared before the conversion to milliseconds. For example, 45 becomes 45000.
        if (watchTime < 0 || watchTime > Constant.MAX_TIME) {
            watchTime = 0
        }
        watchTime *= 1000
        // After completion, both position and total are sent as duration. Otherwise the upload is
        // skipped until the position and duration are both positive, and the counted seconds are
        // still cleared below.
        if (isComplete) {
            mPresenter?.upVideoCurrentTime(courseVideoId, duration, duration, watchTime)
        } else {
            if (currentPositionWhenPlaying > 0 && duration > 0) {
                mPresenter?.upVideoCurrentTime(
                    courseVideoId,
                    currentPositionWhenPlaying,
                    duration,
                    watchTime
                )
            }
        }
        watchTime = 0
        // Tells the video fragment which video the progress was saved for.
        mVideoFragment.setCourseVideoId(courseVideoId)
    }

    /**
     * 播放
     */
    private fun play(video: CourseVideo?, position: Int) {
        // The previous video's progress is saved and the player stopped before the fields switch
        // to the new video; reversing this order would record the old video's progress under the
        // new id.
        if (!isFirst) {
            saveProgress()
        }
        selectPosition = position

        stop()

        duration = video?.totalTime ?: 0
        courseVideoId = video?.courseVideoId ?: 0
        currentTime = video?.currentTime ?: 0
        // Picks the resume point. If the saved time is at or past the end, it falls back to
        // lastCurrentTime, and failing that to 0. With duration 600000, current 600000 and last
        // 250000, it resumes at 250000.
        if (currentTime >= duration) {
            currentTime = video?.lastCurrentTime ?: 0 //上次播放时间
        }
        if (currentTime >= duration) {
            currentTime = 0
        }
        if (!video?.videoTitle.isNullOrEmpty()) {//视频名称
            videoTitle = video?.videoTitle
        }
        mTvTitle?.text = video?.videoTitle
        mVideoUrl = video?.videoUrl
        val url = "https://cdn.videohost.example/" + mVideoUrl
        mVideoPlayer?.originalUrl = url
        mVideoPlayer?.setUp(url, video?.videoTitle, screen)
        if (!video?.videoCoverUrl.isNullOrEmpty()) {
            courseCoverUrl = video?.videoCoverUrl
            ShowImageUtils.showImage(
                mVideoPlayer?.thumbImageView,
                getActivity(),
                courseCoverUrl
            )
        }
        // Sets the furthest point fast-forward may reach: duration 600000 with viewRatio 0.5 gives
        // 300000.
        mVideoPlayer?.currentPositionWhenMax = (duration * (video?.viewRatio ?: 0.0)).toLong()
        mVideoPlayer?.seekToInAdvance = currentTime
        mVideoPlayer?.duration

        // After the first call, the next video starts 50 ms later through the handler; the first
        // call only prepares the player and waits for the user.
        if (!isFirst) {
            mHandler.postDelayed({ mVideoPlayer?.startVideo() }, 50)
            isPlaying = true
            mVideoFragment.setSelectPlaying(selectPosition, true)
        } else {
            isPlaying = false
            mVideoFragment.setSelectPlaying(selectPosition, false)
        }
        isFirst = false
    }

    /**
     * Pauses, resets and releases in order, each step guarded, so a failure in one still lets the
     * others run.
     */
    private fun stop() {
        pause()
        try {
            mVideoPlayer?.reset()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        try {
            mVideoPlayer?.mediaInterface?.release()
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }


    private val mOnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // The old custom view is cleared before the restyled one is set.
            tab.setCustomView(null)
            tab.setCustomView(initMyTab(true, tab.position, tab.text))
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.setCustomView(null)
            tab.setCustomView(initMyTab(false, tab.position, tab.text))
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }

    /**
     * Every tab starts unselected; the selection listener applies the selected style afterwards.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = listString[position]
        tab.setCustomView(initMyTab(false, position, listString[position]))
    }

    /**
     *获取视频列表
     */
    override fun getVideoList(courseVideoList: List<CourseVideo>) {
        // Replaces rather than appends, so a refresh does not duplicate entries.
        mCourseVideoList.clear()
        if (courseVideoList != null) {
            mCourseVideoList.addAll(courseVideoList)
        }
        mLastPosition = mCourseVideoList.size - 1
    }

    /**
     * 更新视频
     */
    override fun onRefreshVideoList() {
        // Resets to the first-load state, so the next play() only prepares without auto-starting.
        // For a single course it drops the homework fragment before setTab re-adds it.
        stop()
        isFirst = true//是否第一次加载
        isPlaying = false
        if (courseSource == 0) {
            listFragment.removeAt(listFragment.size - 1)
        }
        mDialog?.show()
        mPresenter?.getCourseDetails(courseId)
    }

    /**
     * 全屏完成选课后改变视频
     */
    override fun onChangeVideoAfterFullScreen(courseVideo: CourseVideo, position: Int) {
        // This path comes from the select dialog, so the fragment's selection is updated here; the
        // fragment-initiated path in onChangeVideo skips that step.
        mVideoFragment.setSelectPosition(position)//改变视频选择状态
        play(courseVideo, position)
    }

    /**
     * 播放选课后改变视频状态
     */
    override fun onChangeVideo(courseVideo: CourseVideo, position: Int) {
        play(courseVideo, position)
    }

}
