/*
 * Drives a search screen that shows saved and hot search tags, runs paged course searches through
 * the presenter and opens a detail screen for a tapped result. Search history is kept twice:
 * mSbRecord is a comma-terminated string stored in the "search" preferences under "record", and
 * mHistoricalSearchRecordList is the newest-first list behind the history tags. initData fills
 * both from storage, and onDestroy writes the string back. Enter, tag taps, refresh and load-more
 * all call search with pageNum. The presenter answers through onSearchSuccess or onSearchError,
 * which read pageNum to decide whether to replace or append results.
 */
package com.example.totomohiro.hnstudy.ui.search

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.CourseKnowledgeMyCourseAdapter
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.details.LiveDetailsActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.PageInfo
import com.yz.net.bean.course.Course
import com.yz.net.bean.search.SearchWord
import com.yz.widget.flowlayout.FlowLayout
import com.yz.widget.flowlayout.TagAdapter
import com.yz.widget.flowlayout.TagFlowLayout

/**
 * The layout is a constructor parameter with a default, and getLayoutRes returns it; because every
 * parameter has a default, Kotlin also generates the no-argument constructor the platform uses to
 * launch the activity.
 */
class SearchActivity(private val layoutRes: Int = R.layout.activity_search) :
    BaseMVPActivity<SearchContract.View, SearchPresenter>(),
    SearchContract.View, View.OnKeyListener, View.OnClickListener, TagFlowLayout.OnTagClickListener,
    OnRefreshLoadMoreListener, TextWatcher, OnItemClickListener {
    private var mDialog: ProgressLoadingDialog? = null
    private var mAdapter: CourseKnowledgeMyCourseAdapter? = null
    private var mEtSearch: EditText? = null
    private var mTflHistoricalSearch: TagFlowLayout? = null
    private var mTflHotSearch: TagFlowLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    private var mIvClearSearch: ImageView? = null
    private var mIvDeleteHistory: ImageView? = null
    private var mInputMethodManager: InputMethodManager? = null
    /**
     * This same list instance is handed to mAdapter, so results reach the screen by editing it and
     * then calling notifyDataSetChanged.
     */
    private val mCourseList: MutableList<Course> = ArrayList()
    /**
     * Positions in this list are the tag positions that onTagClick indexes, so it must match what
     * the history tags were last built from.
     */
    private val mHistoricalSearchRecordList: MutableList<String> = ArrayList()
    private var mSearchSp: SharedPreferences? = null
    private var mTvHistoricalSearchTitle: TextView? = null
    private val mHotSearchRecordList: MutableList<String> = ArrayList()
    private var mTvHotSearchTitle: TextView? = null
    /**
     * Terms are appended in entry order, oldest first, each followed by a comma, e.g. "a,b,";
     * unlike the loaded list it is not trimmed to ten.
     */
    private val mSbRecord = StringBuffer()
    internal var mInflater: LayoutInflater? = null

    // 1: refresh the historical search tags, 2: refresh the hot search tags
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Each message builds a fresh TagAdapter over the live list, so the tags show the list
        // contents at the moment the message is handled, not when it was sent.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    mTflHistoricalSearch?.adapter =
                        object : TagAdapter<String>(mHistoricalSearchRecordList) {
                            override fun getView(parent: FlowLayout, position: Int, t: String): View {
                                return TextView(this@SearchActivity).apply { text = t }
                            }
                        }
                }
                2 -> {
                    mTflHotSearch?.adapter =
                        object : TagAdapter<String>(mHotSearchRecordList) {
                            override fun getView(parent: FlowLayout, position: Int, t: String): View {
                                return TextView(this@SearchActivity).apply { text = t }
                            }
                        }
                }
                else -> {
                }
            }
            super.handleMessage(msg)
        }
    }
    /**
     * Page of the request in flight or last answered; 1 means results replace the list, higher
     * values append.
     */
    private var pageNum = 1
    override fun setTitle() = null

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun getBundle(intent: Intent) {}
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        mIvDeleteHistory = findViewById(R.id.iv_delete_history)
        mIvDeleteHistory?.setOnClickListener(this)
        mEtSearch = findViewById(R.id.et_search)
        mEtSearch?.setOnKeyListener(this)
        mTflHistoricalSearch = findViewById(R.id.tfl_historical_search)
        mTflHistoricalSearch?.setOnTagClickListener(this)
        mTflHotSearch = findViewById(R.id.tfl_hot_search)
        mTflHotSearch?.setOnTagClickListener(this)
        mRecyclerView = findViewById(R.id.recycler_view)
        mInflater = LayoutInflater.from(activity)
        mInputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mAdapter = CourseKnowledgeMyCourseAdapter(mCourseList, false)
        Utils.setEmptyView(activity,
            mRecyclerView,
            mAdapter,
            R.layout.layout_search_empty)
        Utils.setFootView(activity,
            mRecyclerView,
            mAdapter,
            null)
        mAdapter?.setOnItemClickListener(this)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mRecyclerView?.adapter = mAdapter
        mDialog = ProgressLoadingDialog(activity)
        mTvHotSearchTitle = findViewById(R.id.tv_hot_search_title)
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout)
        mIvClearSearch = findViewById(R.id.iv_clear_search)
        mTvHistoricalSearchTitle = findViewById(R.id.tv_historical_search_title)
        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(this)
        // The results area starts hidden so the history and hot tags show first; onSearchSuccess
        // reveals it and iv_clear_search hides it again.
        mSmartRefreshLayout?.visibility = View.GONE
        mIvClearSearch?.setOnClickListener(this)
        mEtSearch?.addTextChangedListener(this)
    }

    override fun initData() {
        mSearchSp = SpUtil.getSp("search")
        val string = mSearchSp?.getString("record", null)
        // With nothing stored, both history forms stay empty and no history redraw is posted.
        if (!string.isNullOrEmpty()) {
            mSbRecord.append(string)
            // The trailing comma yields an empty last piece, which dropLastWhile removes: "a,b,"
            // gives ["a", "b"].
            val split = mSbRecord.toString().split(",".toRegex(), 0).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Only the last (newest) ten stored terms are loaded. Each is inserted at index 0, so the
            // list ends newest-first: "a,b,c," becomes [c, b, a].
            for (term in split.indices.filter { it >= split.size - 10 }
                .map { split[it] }.filter { it.isNotEmpty() }) {
                mHistoricalSearchRecordList.add(0, term)
            }
            // A zero delay still posts the message, so the adapter is set on a later pass of the
            // main loop.
            mHandler.sendEmptyMessageDelayed(1, 0)
        }
        // Hot words are requested on every start; the answer arrives in onSearchWordSuccess.
        mPresenter?.getSearchWord()
    }

    override fun onSearchSuccess(data: PageInfo<Course>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        mDialog?.dismiss()
        // Only a first-page result clears old items; later pages are added after the existing
        // ones.
        if (pageNum == 1) {
            mCourseList.clear()
        }
        // The limit used for load-more is data.totalCount when positive, otherwise
        // data.totalPages, and 0 when data is null.
        val totalCount = if (data != null) {
            val content = data.content
            if (!content.isNullOrEmpty()) {
                mCourseList.addAll(content)
            }
            if (data.totalCount > 0) {
                data.totalCount
            } else {
                data.totalPages
            }
        } else {
            0
        }
        mAdapter?.notifyDataSetChanged()
        // Any successful answer switches the screen from the tag lists to the results, even when
        // it is empty.
        mIvDeleteHistory?.visibility = View.GONE
        mTvHistoricalSearchTitle?.visibility = View.GONE
        mTflHistoricalSearch?.visibility = View.GONE
        mTvHotSearchTitle?.visibility = View.GONE
        mTflHotSearch?.visibility = View.GONE
        mSmartRefreshLayout?.visibility = View.VISIBLE
        val size = mCourseList.size
        // With no items at all, a toast is shown and both pull gestures are turned off.
        if (size == 0) {
            ToastUtil.showToast("没有搜索到对应内容")
            mSmartRefreshLayout?.setEnableRefresh(false)?.setEnableLoadMore(false)
        } else {
            // Load-more stays on while fewer items are held than the limit: with a limit of 25,
            // holding 20 keeps it on, holding 25 turns it off.
            mSmartRefreshLayout?.setEnableRefresh(true)?.setEnableLoadMore(size < totalCount)
        }
        try {
            if (pageNum == 1 && mCourseList.isNotEmpty()) {
                mRecyclerView?.scrollToPosition(0)
            }
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    override fun onSearchError(message: String) {
        // Both outcomes finish the refresh animation and close the dialog, so the spinner never
        // stays after an error.
        Utils.refreshFinish(mSmartRefreshLayout)
        // A failed load-more page is asked for again by the next load-more.
        if (pageNum > 1) pageNum--
        mDialog?.dismiss()
        ToastUtil.showToast(message)
    }

    /**
     * Words are added without clearing the list first, so each call extends it.
     */
    override fun onSearchWordSuccess(data: List<SearchWord>?) {
        if (!data.isNullOrEmpty()) {
            // The third component of each SearchWord is the text used as a tag.
            for ((_, _, word) in data) {
                mHotSearchRecordList.add(word)
            }
        }
        // The redraw is posted even when no words came back, so the hot tags are built from
        // whatever the list holds.
        mHandler.sendEmptyMessageDelayed(2, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // History reaches storage here, apart from the clear action, which writes an empty value
        // at once.
        mSearchSp?.edit()?.putString("record", mSbRecord.toString())?.apply()
        // Pending tag redraws are dropped so none run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of Enter acts, so one press runs one search; returning false lets
        // the field still receive the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            if (mInputMethodManager?.isActive == true) {
                mInputMethodManager?.hideSoftInputFromWindow(mEtSearch?.applicationWindowToken, 0)
            }
            val etText = BaseUtil.getTvText(mEtSearch)
            if (etText.isNotEmpty()) {
                // A term already in the list is neither re-added nor moved: with [c, b, a], typing
                // "a" leaves the order unchanged.
                if (!mHistoricalSearchRecordList.contains(etText)) {
                    mSbRecord.append(etText).append(",")
                    mHistoricalSearchRecordList.add(0, etText)
                }
                mHandler.sendEmptyMessageDelayed(1, 0)
                // A typed search always starts over at page one.
                pageNum = 1
                mPresenter?.search(etText, pageNum)
                mDialog?.show()
            } else {
                ToastUtil.showToast("请输入搜索内容")
            }
        }
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back, R.id.tv_cancel -> {
                finish()
            }
            R.id.iv_delete_history -> {
                // Clears the string, the stored value and the list together, so no form of the
                // history survives.
                mSbRecord.delete(0, mSbRecord.length)
                mSearchSp?.edit()?.putString("record", "")?.apply()
                mHistoricalSearchRecordList.clear()
                mHandler.sendEmptyMessageDelayed(1, 0)
            }
            R.id.iv_clear_search -> {
                // The text is emptied, which makes afterTextChanged hide the clear icon; the
                // results list itself is left as is but hidden.
                pageNum = 1
                mEtSearch?.setText("")
                mIvDeleteHistory?.visibility = View.VISIBLE
                mTvHistoricalSearchTitle?.visibility = View.VISIBLE
                mTflHistoricalSearch?.visibility = View.VISIBLE
                mTvHotSearchTitle?.visibility = View.VISIBLE
                mTflHotSearch?.visibility = View.VISIBLE
                mSmartRefreshLayout?.visibility = View.GONE
            }
        }
    }

    override fun onTagClick(view: View?, position: Int, parent: FlowLayout) {
        pageNum = 1
        // The term comes from the list behind the tapped layout; any other layout yields an empty
        // string.
        val s: String = when (parent.id) {
            R.id.tfl_historical_search -> {
                mHistoricalSearchRecordList[position]
            }
            R.id.tfl_hot_search -> {
                mHotSearchRecordList[position]
            }
            else -> {
                ""
            }
        }
        // Tag searches are not added to history; setting the text shows the clear icon and
        // setSelection puts the cursor at the end.
        mEtSearch?.setText(s)
        mEtSearch?.setSelection(s.length)
        mPresenter?.search(s, pageNum)
        mDialog?.show()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val s = BaseUtil.getTvText(mEtSearch)
        // An empty field turns off both gestures instead of searching.
        if (s.isEmpty()) {
            ToastUtil.showToast("请输入搜索内容")
            mSmartRefreshLayout?.setEnableRefresh(false)?.setEnableLoadMore(false)
        } else {
            // pageNum is advanced before the request, so onSearchSuccess sees the page just asked
            // for and keeps the existing items; onSearchError steps it back.
            pageNum++
            mPresenter?.search(s, pageNum)
            mDialog?.show()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        val s = BaseUtil.getTvText(mEtSearch)
        if (s.isEmpty()) {
            ToastUtil.showToast("请输入搜索内容")
            mSmartRefreshLayout?.setEnableRefresh(false)?.setEnableLoadMore(false)
        } else {
            // A refresh reruns the current text from page one, so onSearchSuccess replaces the
            // list.
            pageNum = 1
            mPresenter?.search(s, pageNum)
            mDialog?.show()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        // Reads the field itself rather than s; the clear icon shows only while there is text.
        mIvClearSearch?.visibility =
            if (BaseUtil.getTvText(mEtSearch).isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Returns early when AntiShake.clickCheck reports true for this adapter, so a repeated tap
        // opens nothing.
        if (AntiShake.clickCheck(adapter)) {
            return
        }
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
            return
        }
        // position indexes mCourseList, the same list the adapter displays.
        val course = mCourseList[position]
        // A liveStatus of "w" opens the live screen with only the course id; every other course
        // needs begin_enable of 1 to open its detail screen, otherwise a toast is shown.
        if ("w" == course.liveStatus) {
            startActivity(bundleOf("courseId" to course.courseId), LiveDetailsActivity::class.java)
        } else {
            if (course.begin_enable == 1) {
                val bundle = bundleOf(
                    "courseId" to course.courseId,
                    "courseSource" to course.courseSource,
                    "title" to course.courseName,
                    "courseCoverUrl" to course.courseCoverUrl
                )
                startActivity(bundle, CourseDetailsActivity::class.java)
            } else {
                ToastUtil.showToast(getString(R.string.this_course_has_not_started_yet))
            }
        }
    }
}
