/*
 * Handles the reply to a follow request for one BannerHomeLiveAdapter page, holding the course,
 * that page's holder and the adapter it must refresh.
 */
package com.example.totomohiro.hnstudy.adapter.home

import com.yz.base.util.ToastUtil
import com.yz.net.bean.Result
import com.yz.net.bean.course.Course
import com.yz.net.callback.HttpCallback

/**
 * Answer of "follow this live course": on success the course counts as followed (one more
 * follower) and its banner item is bound again; on failure the server message is shown.
 */
class FocusCallback(
    private val data: Course?,
    private val holder: BannerHomeLiveAdapter.ViewHolder,
    private val adapter: BannerHomeLiveAdapter
) : HttpCallback<Any>() {

    override fun onSuccess(result: Result<Any>) {
        data?.let {
            it.isFocus = 1
            it.focus = it.focus + 1
        }
        val position = holder.bindingAdapterPosition
        // A negative position means the holder is no longer bound, such as when it was recycled
        // before the reply came, so the whole banner is refreshed instead.
        if (position >= 0) adapter.notifyItemChanged(position) else adapter.notifyDataSetChanged()
    }

    override fun onError(result: Result<Any>) {
        ToastUtil.showToast(result.message)
    }
}
