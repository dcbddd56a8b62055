/*
 * Feeds courses to a banner carousel, inflating item_banner_live pages and filling cover, title,
 * professor, follower count, a follow button and a live-state label. A course with isFocus 0 gets
 * an active follow button whose click posts a follow request through HttpRequest. FocusCallback
 * receives that course, the holder and this adapter. Any other isFocus value shows the followed
 * style with no background. ViewHolder looks up its views once, so binding only assigns values.
 */
package com.example.totomohiro.hnstudy.adapter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.youth.banner.adapter.BannerAdapter
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.SpUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.HttpRequest
import com.yz.net.bean.course.Course

import org.json.JSONObject

class BannerHomeLiveAdapter(private val activity: AppCompatActivity, data: MutableList<Course>) :
    BannerAdapter<Course, BannerHomeLiveAdapter.ViewHolder>(data) {
    /**
     * Built once from the activity and reused for every page created in onCreateHolder.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(activity)


    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.item_banner_live, parent, false)
        return ViewHolder(view)
    }

    override fun onBindView(holder: ViewHolder?, data: Course?, position: Int, size: Int) {
        ShowImageUtils.showImage(
            holder?.mImageView,
            activity,
            data?.courseCoverUrl + "&type=thumb"
        )
        holder?.mTvTitle?.text = data?.courseTitle
        holder?.mTvTeacherName?.text = data?.professor
        holder?.mTvFocusNum?.text = data?.focus.toString() + "人已关注"
        if (data?.isFocus == 0) {
            holder?.mTvFocusOn?.text = "关注"
            holder?.mTvFocusOn?.setBackgroundResource(R.drawable.bg_banner_home_live_focus_on)
            holder?.mTvFocusOn?.setTextColor(BaseUtil.getResColor(R.color.white))
            if (holder != null) {
                holder.mTvFocusOn?.setOnClickListener {
                    // A true result from AntiShake.clickCheck for this view id ends the click
                    // without sending a request.
                    if (AntiShake.clickCheck(it.id)) {
                        return@setOnClickListener
                    }
                    // The request goes out only while the button still reads 关注 and the user is
                    // logged in; otherwise the click does nothing.
                    if (BaseUtil.getTvText(holder.mTvFocusOn) == "关注" && SpUtil.isLogin()) {

                        val json = JSONObject()
                        // The course id travels as a query parameter of the follow endpoint.
                        val url =
                            "https://api.example/haip-biz/course/setFocus?courseId=" + data?.courseId
                        HttpRequest.getRequest()
                            .postJson(url, json, FocusCallback(data, holder, this@BannerHomeLiveAdapter))
                    }
                }
            }
        } else {
            holder?.mTvFocusOn?.setBackgroundResource(0)
            holder?.mTvFocusOn?.setTextColor(BaseUtil.getResColor(com.yz.base.R.color.colorPrimary))
            holder?.mTvFocusOn?.text = "已关注"
        }
        // Only e, o and w set a label, and w shows the formatted beginTime with a start suffix.
        // Other values, or null, leave the text untouched. data!! holds because null data yields a
        // null liveStatus, which matches no branch.
        when (data?.liveStatus) {
            "e" -> {
                holder?.mTvLiveStatus?.text = "观看回放"
            }
            "o" -> {
                holder?.mTvLiveStatus?.text = "直播中"
            }
            "w" -> {
                holder?.mTvLiveStatus?.text =
                    DateTimeUtils.timeFormat("yyyy-MM-dd HH:mm:ss", data!!.beginTime) + " 开播"
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mImageView: ShapeableImageView = itemView.findViewById(R.id.iv_img)
        var mTvTitle: MaterialTextView = itemView.findViewById(R.id.tv_title)
        var mTvTeacherName: MaterialTextView = itemView.findViewById(R.id.tv_teacher_name)
        var mTvFocusOn: MaterialTextView = itemView.findViewById(R.id.tv_focus_on)
        var mTvFocusNum: MaterialTextView = itemView.findViewById(R.id.tv_focus_num)
        var mTvLiveStatus: MaterialTextView = itemView.findViewById(R.id.tv_live_status)
    }
}
