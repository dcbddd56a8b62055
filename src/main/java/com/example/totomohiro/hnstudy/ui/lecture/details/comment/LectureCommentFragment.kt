/*
 * Shows a lecture's comments in a pull-to-refresh list and relays likes, deletes and new comments
 * to a presenter, which answers through the view callbacks here. Before each presenter call, a tap
 * handler records the affected row in refreshPosition and may set isDelete; add success sets
 * isAdd. Each successful add or delete reloads the whole list, and getCommentListSuccess uses
 * those flags to choose which rows to rebind and which comment to expand, then clears them. Two
 * popups, one for writing and one for a comment's replies, are built on first use and then reused.
 * Both dim the activity window while they show, and onDismiss undims it.
 */
package com.example.totomohiro.hnstudy.ui.lecture.details.comment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.PopupWindow.OnDismissListener
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.lecture.LectureCommentAdapter
import com.example.totomohiro.hnstudy.adapter.lecture.LectureReplyAdapter
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPFragment
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SoftKeyBoardListener
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.course.lecture.LectureComment

/**
 * One instance is registered as the listener for the refresh layout, both adapters, both popups
 * and every button, so the handlers tell sources apart by adapter identity or by view id.
 */
class LectureCommentFragment(private val layoutResId: Int = R.layout.fragment_lecture_coomment) :
    BaseMVPFragment<LectureCommentContract.View?, LectureCommentPresenter?>(),
    LectureCommentContract.View,
    OnItemChildClickListener,
    OnDismissListener,
    OnClickListener,
    OnRefreshListener,
    OnItemClickListener {


    private var mSmartRefreshLayout: SmartRefreshLayout? = null


    /**
     * Handed to the comment adapter when it is created; reloads clear and refill it in place and
     * then notify the adapter.
     */
    private val listComment: MutableList<LectureComment> = ArrayList<LectureComment>()


    private var mLectureCommentAdapter: LectureCommentAdapter? = null


    //发表评论相关
    private var mLectureId = 0

    /**
     * 0 for a top-level comment; otherwise the commentId of the comment being answered, or a
     * reply's parentId, so a reply to a reply goes under the same top-level comment. Read when
     * publishing.
     */
    private var mParentId = 0

    /**
     * Empty for a top-level comment, else the userId of the author being answered.
     */
    private var mReplyUserId: String = ""

    //当前用户ID
    private var mUserId: String = ""

    /**
     * Index of the row the pending presenter call concerns. For a new top-level comment it is
     * listComment.size: with 5 comments it is 5, and after a reload that returns 6 rows, row 5 is
     * the new one.
     */
    private var refreshPosition: Int = 0

    /**
     * Set only in onCommentAddSuccess; consumed and cleared by the next successful reload.
     */
    private var isAdd: Boolean = false

    /**
     * Set when a top-level delete is confirmed, before the server answers; cleared on delete error
     * or by the next successful reload.
     */
    private var isDelete: Boolean = false

    //发表评论弹窗
    private var mShowWriteCommentPopUpWindow: PopupWindow? = null

    /**
     * Anchor view for both popups: the first child of the activity's content view.
     */
    private var mParent: View? = null

    private var mWidth = 0

    /**
     * Both popups use the full screen width and this height.
     */
    private var mHeight = 0


    /**
     * Index of the comment whose replies the reply popup shows; -1 until that popup first opens.
     */
    private var mReplyPosition = -1

    //回复评论列表
    private var mShowReplyCommentPopupWindow: PopupWindow? = null

    /**
     * Handed to the reply adapter and refilled in place, like listComment.
     */
    private var mReplyList: MutableList<LectureComment> = ArrayList<LectureComment>()

    private var mLectureReplyAdapter: LectureReplyAdapter? = null

    /**
     * Null until the write popup is first built, so it is reached with ?. calls.
     */
    private var mEtComment: EditText? = null

    private var mTvReplyCommentTitle: TextView? = null

    override fun getLayoutRes(): Int {
        return layoutResId
    }

    override fun initView(mRootView: View) {
        mParent =
            (activity!!.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        val dm = activity!!.resources.displayMetrics
        mWidth = dm.widthPixels
        mHeight = dm.heightPixels - 130

        mRootView.findViewById<View>(R.id.tv_write_comment).setOnClickListener(this)

        mSmartRefreshLayout = mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)
        mSmartRefreshLayout?.setOnRefreshListener(this)
        val commentListRecycleView = mRootView.findViewById<RecyclerView>(R.id.recycler_view)


        // The stored userId, or empty when none is stored; passed to both adapters and sent as the
        // author on addComment.
        mUserId = SpUtil.getUser().getString("userId", "") ?: ""
        val commentListAdapter = LectureCommentAdapter(listComment, mUserId)
        commentListAdapter.setOnItemChildClickListener(this)
        mLectureCommentAdapter = commentListAdapter


        Utils.setEmptyView(activity!!, commentListRecycleView, commentListAdapter)

        commentListRecycleView.layoutManager = LinearLayoutManager(activity!!)
        commentListRecycleView.adapter = commentListAdapter

    }

    /**
     * Loads with whatever mLectureId setBundle stored; it stays 0 if no bundle was given.
     */
    override fun initData() {
        mPresenter?.getCommentList(mLectureId)
    }

    override fun setBundle(bundle: Bundle?) {
        // Falls back to 0 when the bundle is null; getInt also gives 0 for a missing key.
        mLectureId = bundle?.getInt("lectureId") ?: 0
    }

    override fun getCommentListSuccess(data: List<LectureComment>?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        // Cleared even when data is null, so a null result shows an empty list.
        listComment.clear()
        if (data != null) {
            listComment.addAll(data)
        }

        // refreshPosition can reach or pass the new size. For example, after deleting row 2 of 3,
        // the reload returns 2 rows and no row is expanded.
        if (refreshPosition < listComment.size) {
            // Expands the touched comment so a new reply shows at once. After a delete, it expands
            // the row that moved into the deleted row's index.
            if (isDelete || isAdd) {
                listComment[refreshPosition].setShowSubComment(true)
            }
        }

        when{
            // After a delete, the rows from refreshPosition to the end shift up, so the whole tail
            // is rebound. Any other reload may bring changes anywhere, so every row is.
            isDelete ->{
                // With refreshPosition 2 and 5 rows left: row 2 is removed and rows 2 to 4 are
                // rebound.
                mLectureCommentAdapter?.notifyItemRemoved(refreshPosition)
                mLectureCommentAdapter?.notifyItemRangeChanged(refreshPosition, listComment.size - refreshPosition)
            }
            else ->{
                mLectureCommentAdapter?.notifyDataSetChanged()
            }
        }
        KLog.eLog("commentListAdapter", refreshPosition.toString())

        // Cleared so a later pull-to-refresh reload rebinds everything and expands nothing.
        isAdd = false
        isDelete = false
        mReplyList.clear()
        // While mReplyPosition is -1 or past the new list's end, the get throws and the exception
        // is logged. mReplyList then stays empty, so the reply popup shows no replies.
        try {
            val replyList = listComment[mReplyPosition].getReplyList()
            if (replyList != null) {
                mReplyList.addAll(replyList)
            }
            mTvReplyCommentTitle?.setText(mReplyList?.size.toString() + "条回复")
        } catch (e: java.lang.Exception) {
            KLog.eLog(e)
        }
        mLectureReplyAdapter?.notifyDataSetChanged()
    }

    /**
     * Leaves the previous list on screen and does not touch the flags.
     */
    override fun getCommentListError(message: String) {
        ToastUtil.showToast(message)
        Utils.refreshFinish(mSmartRefreshLayout)
    }

    /**
     * Updates the row locally instead of reloading. It marks the comment liked and adds one to its
     * count (4 becomes 5), using the row index saved before diggComment.
     */
    override fun onCommentDiggSuccess(data: String) {
        val comment = listComment[refreshPosition]
        comment.setDigg(1)
        comment.setDiggs(comment.getDiggs() + 1)
        mLectureCommentAdapter?.notifyItemChanged(refreshPosition)
    }

    override fun onCommentDiggError(message: String) {

    }

    /**
     * The reload that follows removes row refreshPosition when isDelete was set at confirmation.
     */
    override fun onCommentDeleteSuccess(data: String) {
        ToastUtil.showToast("删除成功")
        mPresenter?.getCommentList(mLectureId)
    }

    override fun onCommentDeleteError(message: String) {
        // Nothing was removed, so the next reload must not remove a row.
        isDelete = false
        ToastUtil.showToast(message)
    }

    override fun onCommentAddSuccess(data: String) {
        isAdd = true
        ToastUtil.showToast("发表成功")
        mPresenter?.getCommentList(mLectureId)
    }

    override fun onCommentAddError(message: String) {
        ToastUtil.showToast(message)
    }

    /**
     * Serves both the comment adapter and the reply adapter, told apart by reference.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        //评论列表回复
        if (adapter == mLectureCommentAdapter) {
            val id = view.id
            val lectureComment = listComment[position]
            when (id) {
                R.id.iv_comment -> {
                    showWriteCommentPopup(
                        lectureComment.getCommentId(),
                        lectureComment.getUserId(),
                        lectureComment.getStudentName()
                    )
                    // Saved so the reload after publishing expands this comment.
                    refreshPosition = position
                }
                R.id.iv_zan, R.id.tv_zan_num -> {
                    // Only comments not yet liked (isDigg 0) send a request; taps on a liked
                    // comment are ignored.
                    if (lectureComment.isDigg() == 0) {
                        mPresenter?.diggComment(lectureComment.getCommentId())
                        refreshPosition = position
                    }
                }
                R.id.tv_delete ->                     //删除评论popup
                    WarnDialog(activity!!, "确定删除此条评论？")
                        .rightListener(object : WarnDialog.OnDialogSureClickListener {
                            override fun onDialogRightClick() {
                                mPresenter?.deleteComment(lectureComment.getCommentId())
                                // Flag and index are set when the user confirms, so they are
                                // already in place when the delete succeeds.
                                isDelete = true
                                refreshPosition = position
                            }
                        }).show()

                R.id.ll_expand_reply ->                     //展开回复评论
                    showReplyCommentPopup(position)
            }
        } else if (adapter == mLectureReplyAdapter) { //回复列表删除
            val id = view.id
            // Taken from the reply adapter's own data, which is what the tapped row shows.
            val lectureComment = mLectureReplyAdapter?.data?.get(position)
            if (lectureComment != null) {
                when (id) {
                    R.id.tv_delete ->                     //删除评论popup
                        WarnDialog(activity!!, "确定删除此条评论？")
                            .rightListener(object : WarnDialog.OnDialogSureClickListener {
                                override fun onDialogRightClick() {
                                    mPresenter?.deleteComment(lectureComment.getCommentId())
                                    // A reply's delete removes no top-level row, so isDelete is
                                    // left unset. The reply is removed from the popup list at once,
                                    // without waiting for the server's answer.
                                    mLectureReplyAdapter?.remove(lectureComment)
                                    mLectureReplyAdapter?.notifyDataSetChanged()
                                }
                            }).show()
                }
            }
        }
    }

    /**
     * 显示回复列表
     */
    private fun showReplyCommentPopup(position: Int) {
        // Saved so each later list reload refreshes this popup's replies.
        mReplyPosition = position
        val comment = listComment[position]
        mReplyList.clear()
        val replyList = comment.getReplyList()
        if (replyList != null) {
            mReplyList.addAll(replyList)
        }
        // Built once; later calls only refresh the list and title.
        if (mShowReplyCommentPopupWindow == null) {
            val replyCommentPopupView =
                LayoutInflater.from(activity!!).inflate(R.layout.popup_reply_comment, null, false)
            replyCommentPopupView.findViewById<View>(R.id.iv_reply_comment_close).setOnClickListener(this)
            mTvReplyCommentTitle = replyCommentPopupView.findViewById(R.id.tv_reply_comment_title)
            val commentReplyRecyclerView: RecyclerView =
                replyCommentPopupView.findViewById(R.id.recycler_view_reply_comment)
            commentReplyRecyclerView.setLayoutManager(LinearLayoutManager(activity!!))
            val replyAdapter = LectureReplyAdapter(mReplyList, mUserId)
            mLectureReplyAdapter = replyAdapter
            // A row tap opens the writer to answer that reply; child clicks handle the reply's
            // delete button.
            replyAdapter.setOnItemClickListener(this)
            replyAdapter.setOnItemChildClickListener(this)
            Utils.setEmptyView(activity!!, commentReplyRecyclerView, replyAdapter)
            commentReplyRecyclerView.adapter = replyAdapter
            mShowReplyCommentPopupWindow = PopupWindow(replyCommentPopupView, mWidth, mHeight)
            mShowReplyCommentPopupWindow!!.setAnimationStyle(R.style.PopupWindowAnimation)
            mShowReplyCommentPopupWindow!!.isFocusable = true
            mShowReplyCommentPopupWindow!!.isOutsideTouchable = true
            // Dismissing this popup runs onDismiss, which undims the window.
            mShowReplyCommentPopupWindow!!.setOnDismissListener(this)
        }
        mTvReplyCommentTitle?.text = mReplyList.size.toString() + "条回复"
        mLectureReplyAdapter?.notifyDataSetChanged()
        try {
            // Dims the activity to 0.7 alpha behind the popup. Any exception, including a
            // NullPointerException from activity!! when the fragment has no activity, is logged
            // instead of thrown.
            val attributes = activity!!.window.attributes
            attributes.alpha = 0.7f
            activity!!.window.attributes = attributes
        } catch (e: java.lang.Exception) {
            KLog.eLog(e)
        }
        mShowReplyCommentPopupWindow?.showAtLocation(mParent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    /**
     * Stores the target of the next publish in mParentId and mReplyUserId, builds the popup on
     * first use, then resets its text and hint on every call.
     */
    private fun showWriteCommentPopup(parentId: Int, replyUserId: String, name: String?) {
        mParentId = parentId
        mReplyUserId = replyUserId
        if (mShowWriteCommentPopUpWindow == null) {
            val writeCommentPopupView =
                LayoutInflater.from(activity!!).inflate(R.layout.popup_write_comment, null, false)
            writeCommentPopupView.findViewById<View>(R.id.iv_write_comment_close)
                .setOnClickListener(this)
            writeCommentPopupView.findViewById<View>(R.id.bt_write_comment_publish)
                .setOnClickListener(this)
            mEtComment = writeCommentPopupView.findViewById<EditText>(R.id.et_comment)
            mShowWriteCommentPopUpWindow =
                PopupWindow(writeCommentPopupView, mWidth, mHeight)
            mShowWriteCommentPopUpWindow!!.setAnimationStyle(R.style.PopupWindowAnimation)
            mShowWriteCommentPopUpWindow!!.isFocusable = true
            mShowWriteCommentPopUpWindow!!.isOutsideTouchable = true
            mShowWriteCommentPopUpWindow!!.setOnDismissListener(this)
        }
        // A non-empty name gives an "@name" hint. tv_write_comment passes an empty name, which
        // gets the default hint.
        if (name != null && name.length != 0) {
            if (mEtComment != null) {
                mEtComment!!.hint = String.format("@%s（300字以内）", name)
            }
        } else {
            mEtComment?.setHint(R.string.write_comment_hint)
        }
        mEtComment?.setText("")
        try {
            val attributes = activity!!.window.attributes
            attributes.alpha = 0.7f
            activity!!.window.attributes = attributes
        } catch (e: Exception) {
            KLog.eLog(e)
        }
        mShowWriteCommentPopUpWindow?.showAtLocation(mParent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        // The keyboard is requested only after the popup is shown, once the EditText is on screen.
        mEtComment?.isFocusable = true
        mEtComment?.isClickable = true
        mEtComment?.let { SoftKeyBoardListener.showKeyboard(it) }
    }

    /**
     * Shared by both popups; puts the window alpha back to 1.0 after either one closes.
     */
    override fun onDismiss() {
        try {
            val attributes = activity!!.window.attributes
            attributes.alpha = 1.0f
            activity!!.window.attributes = attributes
        } catch (e: Exception) {
            KLog.eLog(e)
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        // When AntiShake.clickCheck reports true for this view id, the click is dropped.
        if (AntiShake.clickCheck(id)) {
            return
        }
        when (id) {
            R.id.tv_write_comment -> {
                // Points one past the last row, so the new comment expands after the reload.
                refreshPosition = listComment.size
                // Parent 0 and an empty reply user make a top-level comment.
                showWriteCommentPopup(0,"","")
            }
            R.id.iv_write_comment_close -> {
                SoftKeyBoardListener.hideSoftKeyboard(mEtComment)
                if (mShowWriteCommentPopUpWindow != null && mShowWriteCommentPopUpWindow!!.isShowing) {
                    mShowWriteCommentPopUpWindow!!.dismiss()
                }
            }
            R.id.iv_reply_comment_close -> {
                if (mShowReplyCommentPopupWindow != null && mShowReplyCommentPopupWindow!!.isShowing) {
                    mShowReplyCommentPopupWindow!!.dismiss()
                }
            }
            R.id.bt_write_comment_publish -> {
                val targetText: String = BaseUtil.getTvText(mEtComment)
                // On empty text the popup stays open and only a toast is shown.
                if (targetText.length > 0) {
                    //发表评论
                    SoftKeyBoardListener.hideSoftKeyboard(mEtComment)
                    if (mShowWriteCommentPopUpWindow != null && mShowWriteCommentPopUpWindow!!.isShowing) {
                        mShowWriteCommentPopUpWindow!!.dismiss()
                    }
                    // The popup is closed before the request. The result arrives through
                    // onCommentAddSuccess or onCommentAddError, and the text sent is read again
                    // from the EditText.
                    mPresenter?.addComment(
                        mUserId,
                        mLectureId,
                        mParentId,
                        mReplyUserId,
                        mEtComment?.text.toString()
                    )
                } else {
                    ToastUtil.showToast("评论内容不能为空")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any popup still showing so none stays on screen after the fragment is destroyed.
        if (mShowWriteCommentPopUpWindow != null && mShowWriteCommentPopUpWindow!!.isShowing) {
            mShowWriteCommentPopUpWindow!!.dismiss()
        }
        if (mShowReplyCommentPopupWindow != null && mShowReplyCommentPopupWindow!!.isShowing) {
            mShowReplyCommentPopupWindow!!.dismiss()
        }
    }

    /**
     * Uses the same load as initData. With no pending add or delete, the flags are false and every
     * row is rebound.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter?.getCommentList(mLectureId)
    }

    /**
     * Registered only on the reply adapter. It replies within the same thread by passing the
     * tapped reply's parentId, and leaves refreshPosition as it was.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        //回复列表
        if (adapter == mLectureReplyAdapter) {
            val comment = mLectureReplyAdapter?.data?.get(position)
            if (comment != null) {
                showWriteCommentPopup(
                    comment.getParentId(),
                    comment.getUserId(),
                    comment.getStudentName()
                )
            }
        }
    }

}
