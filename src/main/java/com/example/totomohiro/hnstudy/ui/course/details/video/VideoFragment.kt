/*
 * Displays one course's videos in a list, merges each video's saved playback progress into it, and
 * chooses which video the host should play. Data flows from initData to presenter.getVideoList to
 * getVideoListSuccess, which then asks the presenter for the progress of every listed id. That
 * answer arrives in onVideoPosition or onVideoPositionError, which auto-select a video once per
 * load (guarded by isFirst) through selectVideo and ChangeVideoListener. setBundle must run before
 * initView and initData, since the adapter takes courseSource and the request takes courseId. The
 * host mirrors player state back through setSelectPosition and setSelectPlaying.
 */
package com.example.totomohiro.hnstudy.ui.course.details.video

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.CourseDetailsVideoListAdapter
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.yz.base.mvp.BaseMVPFragment
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.CourseVideo
import com.yz.net.bean.course.VideoPositionBean

class VideoFragment(@LayoutRes
                    private val layoutRes: Int = R.layout.fragment_course_video) : BaseMVPFragment<VideoContract.View, VideoPresenter>(),VideoContract.View ,OnItemClickListener, OnRefreshListener {


  override fun getLayoutRes(): Int = layoutRes
  private var mRecyclerView: RecyclerView? = null
  private var mSmartRefreshLayout: SmartRefreshLayout? = null
  private var mChangeVideoListener: ChangeVideoListener? = null
  fun setChangeVideoListener(changeVideoListener: ChangeVideoListener?) {
         this.mChangeVideoListener = changeVideoListener
  }


  private var courseId: Long = 0
  private var courseVideoId: Long = 0
  private var courseSource: Int = 0
  //课程信息列表
  private val mCourseVideoList: MutableList<CourseVideo> = arrayListOf()
  private var mCourseDetailsVideoListAdapter: CourseDetailsVideoListAdapter? = null

  /**
   * Replaces the list with the page content (null or empty content leaves it empty), hands it to
   * GetVideoListListener, then requests progress for the new ids; that request is asynchronous, so
   * progress and auto-selection arrive later in onVideoPosition.
   */
  override fun getVideoListSuccess(data: PageInfo<CourseVideo>?) {
    Utils.refreshFinish(mSmartRefreshLayout)
    mCourseVideoList.clear()
    if (!data?.content.isNullOrEmpty()) {
      mCourseVideoList.addAll(data?.content!!)
    }
    mGetVideoListListener?.getVideoList(mCourseVideoList)
    mPresenter?.getVideoListPosition(mCourseVideoList, null)
    // Restore the previously playing item's selection after a reload
    if (mCourseVideoList.isNotEmpty() && mSelectPosition != -1) {
      // mSelectPosition was set by setSelectPlaying against the previous list; if the new list is
      // shorter, the index is out of range and the exception is only logged.
      try {
        mCourseVideoList[mSelectPosition].select = true
      } catch (e: Exception) {
        KLog.eLog(e)
      }
    }
    mCourseDetailsVideoListAdapter?.notifyDataSetChanged()
  }

  /**
   * On failure the list is emptied so the adapter shows no stale videos.
   */
  override fun getVideoListError(error: String) {
       Utils.refreshFinish(mSmartRefreshLayout)
       mCourseVideoList.clear()
       mCourseDetailsVideoListAdapter?.notifyDataSetChanged()
  }

  /**
   * False until the first automatic selection after a load; onRefresh resets it so a reload can
   * auto-select again.
   */
  private var isFirst = false
  override fun onVideoPosition(data: List<VideoPositionBean>?) {
      if (!data.isNullOrEmpty() && mCourseVideoList.isNotEmpty()) {
            data.forEach {
               // Destructuring is positional: the five names take VideoPositionBean's component1
               // to component5 in that order, so reordering the bean's properties would swap these
               // values.
               val (currentTime, totalTime, lastCurrentTime, viewRatio, courseVideoId) = it
               mCourseVideoList.forEach {
                  if (courseVideoId == it.courseVideoId) {
                       it.currentTime = currentTime
                       it.lastCurrentTime = lastCurrentTime
                       it.viewRatio = viewRatio
                       it.totalTime = totalTime
                  }
               }
            }
            // Only the first progress response picks a video; later ones, such as those from
            // setCourseVideoId, only update progress fields.
            if (!isFirst) {
                isFirst = true
                // Falls back to the first item when no lastCourseVideoId was passed (0) or it is
                // not in the list; for example, ids [11, 12, 13] with courseVideoId 12 give selPos
                // 1.
                var selPos = 0
                if (this.courseVideoId != 0L) {
                    val size = mCourseVideoList.size
                    for (i in 0 until size) {
                        if (mCourseVideoList[i].courseVideoId == this.courseVideoId) {
                            mCourseVideoList[i].select = true
                            selPos = i
                            mRecyclerView?.scrollToPosition(i)
                            // An offset of 0 puts the matched item at the top edge, which plain
                            // scrollToPosition does not guarantee.
                            val layoutManager = mRecyclerView?.layoutManager as LinearLayoutManager?
                            layoutManager?.scrollToPositionWithOffset(i, 0)
                            break
                        }
                    }
                }
                selectVideo(mCourseVideoList[selPos], selPos)
            }
            mCourseDetailsVideoListAdapter?.notifyDataSetChanged()
      } else {
          // With no progress data, the first video is still auto-selected once so playback can
          // start.
          if (mCourseVideoList.isNotEmpty() && !isFirst) {
             isFirst = true
             selectVideo(mCourseVideoList[0], 0)
          }
      }
      mCourseDetailsVideoListAdapter?.notifyDataSetChanged()
  }

  override fun onVideoPositionError(message: String) {
        // The presenter calls this only for full-list requests, so a failed progress lookup falls
        // back to the first video.
        if (mCourseVideoList.isNotEmpty() && !isFirst) {
            isFirst = true
            selectVideo(mCourseVideoList[0], 0)
        }
        mCourseDetailsVideoListAdapter?.notifyDataSetChanged()
  }

  override fun initView(mRootView: View) {
    mRecyclerView = mRootView.findViewById(R.id.recycler_view)
    //  课程列表
    mRecyclerView?.layoutManager = LinearLayoutManager(activity)
    // courseSource must already be set by setBundle, because the adapter receives it only once
    // here.
    val adapter = CourseDetailsVideoListAdapter(mCourseVideoList,courseSource)
    mCourseDetailsVideoListAdapter = adapter
    adapter.setOnItemClickListener(this)
    mRecyclerView?.adapter = adapter
    mSmartRefreshLayout = mRootView.findViewById(R.id.smart_refresh_layout)
    Utils.setEmptyView(activity, mRecyclerView,adapter)
    mSmartRefreshLayout?.setOnRefreshListener(this)
    // Pull-to-refresh is switched off here, so a pull gesture does not reach onRefresh while it
    // stays disabled.
    mSmartRefreshLayout?.setEnableRefresh(false)
  }

  override fun initData() {
     mPresenter?.getVideoList(courseId,"1")
  }

  override fun setBundle(bundle: Bundle?) {
       // A null bundle or a missing key yields 0; courseVideoId 0 means there is no earlier video,
       // so onVideoPosition selects the first item.
       courseId = bundle?.getLong("courseId") ?: 0
       courseSource = bundle?.getInt("courseSource") ?: 0
       courseVideoId = bundle?.getLong("lastCourseVideoId") ?: 0
  }

  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
     // Returns early whenever AntiShake.clickCheck reports true, dropping the click.
     if (AntiShake.clickCheck(adapter)) {
          return
     }
      selectVideo(mCourseVideoList[position], position)
    mCourseDetailsVideoListAdapter?.notifyDataSetChanged()
  }

  private var mSelectPosition = -1

  /**
   * Requires login (otherwise opens LoginActivity) and a non-empty videoUrl (otherwise shows a
   * toast). Only then does it clear select and playing on every item, mark this one and notify
   * ChangeVideoListener. It does not redraw the adapter, so callers follow it with
   * notifyDataSetChanged.
   */
  private fun selectVideo(courseVideo: CourseVideo, position: Int) {
     if (SpUtil.isLogin()) {
         if (courseVideo.videoUrl.length > 0) {
             KLog.eLog("position=$position")
             mCourseVideoList.forEach {
                it.select = false
                it.playing = false
             }
             courseVideo.select = true
             mChangeVideoListener?.onChangeVideo(courseVideo, position)
         } else {
             ToastUtil.showToast(getString(R.string.videoNull))
         }
     } else {
             //跳转到登录界面
             startActivity(LoginActivity::class.java)
     }
  }

  /**
   * 设置当前课程选中状态
   */
  fun setSelectPosition(selectPosition: Int) {
       // Clears every item first so that only one stays selected; an out-of-range index is caught
       // and logged, leaving all items unselected.
       try {
          mCourseVideoList.forEach {
            it.select = false
            it.playing = false
          }
          mCourseVideoList[selectPosition].select = true
          mCourseDetailsVideoListAdapter?.notifyDataSetChanged()
       } catch (e: Exception) {
            KLog.eLog(e)
       }
  }

  /**
   * Unlike setSelectPosition, this does not clear other items. It records mSelectPosition so that
   * getVideoListSuccess can restore the selection after a reload.
   */
  fun setSelectPlaying(selectPosition: Int, isPlaying: Boolean) {
      if (mCourseVideoList.isEmpty()) {
          return
      }
    this.mSelectPosition = selectPosition
    KLog.eLog("selectPosition=$selectPosition" + "isPlaying=$isPlaying")
    try {
            mCourseVideoList[mSelectPosition].select = true
            mCourseVideoList[mSelectPosition].playing = isPlaying
            mCourseDetailsVideoListAdapter?.notifyDataSetChanged()
    } catch (e: Exception) {
        KLog.eLog(e)
    }

  }

  fun setCourseVideoId(courseVideoId: Long) {
        // Requests progress for a single video; with listData null the presenter skips its error
        // callbacks, and isFirst already being true keeps onVideoPosition from reselecting.
        mPresenter?.getVideoListPosition(null,courseVideoId)
  }

  override fun onRefresh(refreshLayout: RefreshLayout) {
    // Only resets auto-selection; the actual reload is delegated to the host through
    // GetVideoListListener.
    this.isFirst = false
    mGetVideoListListener?.onRefreshVideoList()
  }

  private var mGetVideoListListener: GetVideoListListener? = null


  fun setGetVideoListListener(getVideoListListener: GetVideoListListener?) {
       this.mGetVideoListListener = getVideoListListener
  }

  /**
   * Implemented by the host: getVideoList receives each loaded list, and onRefreshVideoList is
   * asked to reload it.
   */
  interface GetVideoListListener {

      fun getVideoList(courseVideoList: List<CourseVideo>)

      fun onRefreshVideoList()

  }

  interface ChangeVideoListener {
      fun onChangeVideo(courseVideo: CourseVideo, position: Int)
  }
}
