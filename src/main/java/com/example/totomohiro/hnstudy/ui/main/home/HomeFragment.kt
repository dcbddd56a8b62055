/*
 * Builds and fills the home screen: a scrolling page of banners (top ads, one live course, a shop
 * carousel, group ads, featured videos) and lists (trial courses, news, my courses, lectures,
 * activities). initView wires views, adapters and click handlers once. initData then asks the
 * presenter for home info, shop banners, the ad list, lectures and activities, and each presenter
 * callback refills the lists a banner or adapter was built on and shows or hides that section.
 * Banner click handlers index those same lists by position, so each image list must stay aligned
 * with its bean list. Pull-to-refresh, hide/show changes and EventBus events 1 to 3 rerun
 * initData, and scrolling can report a group-ad exposure.
 */
package com.example.totomohiro.hnstudy.ui.main.home

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Outline
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.home.BannerHomeAdapter
import com.example.totomohiro.hnstudy.adapter.home.BannerHomeLiveAdapter
import com.example.totomohiro.hnstudy.adapter.home.BannerHomeNewsAdapter
import com.example.totomohiro.hnstudy.adapter.home.BannerHomeWdAdAdapter
import com.example.totomohiro.hnstudy.adapter.home.HomeActivityAdapter
import com.example.totomohiro.hnstudy.adapter.home.HomeAuditionCourseAdapter
import com.example.totomohiro.hnstudy.adapter.home.HomeCmsAdapter
import com.example.totomohiro.hnstudy.adapter.home.HomeLectureVideoAdapter
import com.example.totomohiro.hnstudy.adapter.home.HomeMyCourseAdapter
import com.example.totomohiro.hnstudy.ui.activity.details.ActivityDetailsActivity
import com.example.totomohiro.hnstudy.ui.activity.list.ActivityListActivity
import com.example.totomohiro.hnstudy.ui.audition.details.AuditionDetailsActivity
import com.example.totomohiro.hnstudy.ui.audition.list.AuditionListActivity
import com.example.totomohiro.hnstudy.ui.cms.CmsDetailsActivity
import com.example.totomohiro.hnstudy.ui.cms.CmsListActivity
import com.example.totomohiro.hnstudy.ui.course.details.CourseDetailsActivity
import com.example.totomohiro.hnstudy.ui.lecture.details.LectureDetailsActivity
import com.example.totomohiro.hnstudy.ui.lecture.list.LectureListActivity
import com.example.totomohiro.hnstudy.ui.live.details.LiveDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.list.LiveListActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.main.learning.LearningPlanActivity
import com.example.totomohiro.hnstudy.ui.scanCode.ScanCodeActivity
import com.example.totomohiro.hnstudy.ui.search.SearchActivity
import com.example.totomohiro.hnstudy.ui.video.VideoActivity
import com.example.totomohiro.hnstudy.ui.web.ShopWebActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.example.totomohiro.hnstudy.utils.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.Indicator
import com.youth.banner.indicator.RectangleIndicator
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPFragment
import com.yz.base.util.BaseUtil
import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.bean.PageInfo
import com.yz.net.bean.activity.Activity
import com.yz.net.bean.course.Course
import com.yz.net.bean.course.lecture.Lecture
import com.yz.net.bean.event.EventBean
import com.yz.net.bean.main.home.AdListBean
import com.yz.net.bean.main.home.BbsVideosBean
import com.yz.net.bean.main.home.GroupAdsBean
import com.yz.net.bean.main.home.HomePageInfoBean
import com.yz.net.bean.main.home.HomeShopBannerBean
import com.yz.widget.scroll.BounceScrollView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's view and also handles its own adapter item clicks, view clicks, scroll
 * changes and pull-to-refresh, so each of those callbacks dispatches on which adapter or view id
 * fired.
 */
class HomeFragment(private val layoutRes: Int = R.layout.fragment_home) : BaseMVPFragment<HomeContract.View, HomePresenter>()
    , HomeContract.View, OnItemClickListener, View.OnClickListener, BounceScrollView.ScrollViewListener, OnRefreshListener {


    /**
     * 刷新
     */
    private var mSmartRefreshLayout: SmartRefreshLayout? = null

    /**
     * 顶部banner
     */
    private val bannerDataList = mutableListOf<AdListBean>()
    /**
     * Beans behind the shop banner; getShopBannerSuccess fills it together with bannerShopList, so
     * a shop banner position also indexes this list.
     */
    private val shopListData = mutableListOf<HomeShopBannerBean>()
    /**
     * Featured videos shared by the news banner, its click handler and
     * mBannerNewsPageChangeCallback, which reads titles from it by page.
     */
    private val bbsVideos = mutableListOf<BbsVideosBean>()
    /**
     * Top ad banner, built on bannerList, while its clicks look up bannerDataList at the same
     * position.
     */
    private var mBannerTop: Banner<String, BannerHomeAdapter>? = null

    /**
     * 直播课程父容器
     */
    private var mClLive: ConstraintLayout? = null
    /**
     * 直播课程 banner
     */
    private var mBannerLive: Banner<Course, BannerHomeLiveAdapter>? = null

    /**
     * 精品课程-试听课程 容器
     */
    private var mClAuditionCourse: ConstraintLayout? = null
    /**
     * 精品课程-试听课程 适配器
     */
    private var mHomeAuditionCourseAdapter: HomeAuditionCourseAdapter? = null

    /**
     * 网大商城 banner
     */
    private val bannerShopList = ArrayList<String>()
    /**
     * Shop carousel; it uses the same adapter class as the group-ad banner and shows the strings
     * in bannerShopList.
     */
    private var mBannerShop: Banner<String, BannerHomeWdAdAdapter>? = null

    /**
     * 网大广告 banner
     */
    private val mGroupAds = mutableListOf<GroupAdsBean>()
    /**
     * Full image urls for the group-ad banner, one per entry of mGroupAds and in the same order.
     */
    private val bannerAdList = mutableListOf<String>()
    private var mBannerWdAd: Banner<String, BannerHomeWdAdAdapter>? = null
    /**
     * Section title that getHomeInfoSuccess shows or hides together with mBannerWdAd.
     */
    private var mTvWdAdTitle: TextView? = null
    /**
     * Created in initView from the screen size, then overwritten by getLocalVisibleRect on each
     * scroll check, so it holds the part of the group-ad banner currently on screen.
     */
    private var mBannerWdAdRect: Rect? = null

    /**
     * 精彩视频 banner
     */
    private var mBannerNews: Banner<BbsVideosBean, BannerHomeNewsAdapter>? = null
    /**
     * Subtitle under the featured-video banner; set to the first video's title on load and to the
     * current page's title on page change.
     */
    private var mTvNewsSubTitle: TextView? = null

    /**
     * 新闻动态 适配器
     */
    private var mHomeCmsAdapter: HomeCmsAdapter? = null

    /**
     * 热门活动方的父容器
     */
    private var mClPopularActivities: ConstraintLayout? = null

    /**
     * 顶部 banner 图片
     */
    private val bannerList = mutableListOf<String>()
    /**
     * 直播课程banner
     */
    private val videoOnlines = mutableListOf<Course>()


    /**
     * 我的课程父容器
     */
    private var mClMyCourse: ConstraintLayout? = null

    /**
     * 我的课程标题
     */
    private var mTvRecentlyStudying: TextView? = null

    /**
     * 我的课程 适配器
     */
    private var mHomeMyCourseAdapter: HomeMyCourseAdapter? = null

    /**
     * 讲座视频 容器
     */
    private var mClLecture: ConstraintLayout? = null
    /**
     * 讲座视频 适配器
     */
    private var mHomeLectureVideoAdapter: HomeLectureVideoAdapter? = null


    /**
     * 活动 适配器
     */
    private var mHomeActivityAdapter: HomeActivityAdapter? = null

    /**
     * The layout comes from the constructor argument, which defaults to the home layout.
     */
    override fun getLayoutRes(): Int = this.layoutRes

    /**
     * Arguments are not read; the screen is configured only by its own requests.
     */
    override fun setBundle(bundle: Bundle?) {

    }


    /**
     * Runs once per view. It finds the views and gives each banner an adapter bound to a field
     * list, so later setDatas calls only swap data. It then sets up the recycler lists and hooks
     * the refresh, scroll and click listeners.
     */
    override fun initView(mRootView: View) {
        // The isRegistered check keeps a second initView from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        mSmartRefreshLayout = mRootView.findViewById(R.id.smart_refresh_layout)
        val scrollViewHome = mRootView.findViewById<BounceScrollView>(R.id.scroll_view_home)

        mBannerTop = mRootView.findViewById(R.id.banner_top)
        mClLive = mRootView.findViewById(R.id.cl_live)
        mBannerLive = mRootView.findViewById(R.id.banner_live)
        mClAuditionCourse = mRootView.findViewById(R.id.cl_audition_course)
        val rvAuditionCourse = mRootView.findViewById<RecyclerView>(R.id.rv_audition_course)
        mBannerShop = mRootView.findViewById(R.id.banner_shop)
        mBannerWdAd = mRootView.findViewById(R.id.banner_wd_ad)
        mTvWdAdTitle = mRootView.findViewById(R.id.tv_wd_ad_title)
        mBannerNews = mRootView.findViewById(R.id.banner_news)
        mTvNewsSubTitle = mRootView.findViewById(R.id.tv_news_sub_title)
        val rvNews = mRootView.findViewById<RecyclerView>(R.id.rv_news)

        // banner_10 is reused as the selected indicator width and in margins; banner_5 is the
        // indicator height and unselected width.
        val topMargin = resources.getDimension(R.dimen.banner_10).toInt()
        val indicatorWidth = resources.getDimension(R.dimen.banner_5).toInt()

        /** 网大广告 */
        mBannerWdAd?.apply {
            // The adapter holds bannerAdList itself. Looping starts off and is turned on by
            // getHomeInfoSuccess when more than one ad arrives.
            setAdapter(BannerHomeWdAdAdapter(requireActivity(), bannerAdList))
            isAutoLoop(false)
            setOnBannerListener { _, position ->
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return@setOnBannerListener
                }
                // Position indexes mGroupAds directly; this holds because getHomeInfoSuccess
                // builds bannerAdList from mGroupAds one to one.
                val link: String = mGroupAds[position].url
                if (link.isNotEmpty()) {
                    //广告点击统计
                    mPresenter?.addAdClicks(15)
                    KLog.eLog("link=$link")
                    startActivity(bundleOf(Pair("url", link)), WebViewActivity::class.java)
                }
            }
        }
        /** 热门商城 */
        mBannerShop?.apply {
            setAdapter(BannerHomeWdAdAdapter(requireActivity(), bannerShopList))
            // Uses the indicator view placed in the layout; the false flag keeps it from being
            // attached inside the banner.
            setIndicator(mRootView.findViewById<View>(R.id.indicator_shop) as Indicator, false)
            setIndicatorHeight(indicatorWidth)
            setIndicatorWidth(indicatorWidth, topMargin)
            setIndicatorNormalColorRes(R.color.ffd1d7e4)
            setIndicatorSelectedColorRes(R.color.ffd1d7e4)
            // Loops every 5000 ms from the start; its data arrives later through
            // getShopBannerSuccess.
            setLoopTime(5000)
            start()
            setOnBannerListener { _, position ->
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return@setOnBannerListener
                }
                // Logged-in users open the shop page with the item's url, or the default shop page
                // when the url is empty; anyone else is sent to login.
                if (SpUtil.isLogin) {
                    val link = shopListData[position].url
                    KLog.dLog("mBannerShop点击Link：$link")
                    if (link.isNotEmpty()) {
                        startActivity(bundleOf(Pair("url", link)), ShopWebActivity::class.java)
                    } else {
                        startActivity(ShopWebActivity::class.java)
                    }
                } else startActivity(LoginActivity::class.java)
            }
        }


        /** 精彩视频 */
        mBannerNews?.apply {
            setAdapter(BannerHomeNewsAdapter(requireActivity(), bbsVideos))
            setIndicator(RectangleIndicator(requireActivity()))
            setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
            setIndicatorHeight(indicatorWidth)
            setIndicatorWidth(indicatorWidth, topMargin)
            setIndicatorNormalColorRes(R.color.banner_indicator)
            setIndicatorSelectedColorRes(R.color.banner_indicator)
            setIndicatorMargins(IndicatorConfig.Margins(10, 10, 20, topMargin))
            // The callback keeps mTvNewsSubTitle in step with the visible video; onDestroy
            // unregisters it before the banner is destroyed.
            viewPager2?.registerOnPageChangeCallback(mBannerNewsPageChangeCallback)

            // Videos do not auto-advance, so pages change only when the user swipes.
            isAutoLoop(false)
            // The lambda destructures the clicked BbsVideosBean into its first three components:
            // image url, relative video path and title. The path is put behind the fixed CDN
            // prefix before the video screen opens.
            setOnBannerListener { (imgUrl, url, title), _ ->
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return@setOnBannerListener
                }
                val bundle = bundleOf(
                    Pair("url", "https://cdn.vendor.example/$url"),
                    Pair("imgUrl", imgUrl),
                    Pair("title", title))
                startActivity(bundle, VideoActivity::class.java)
            }
        }

        /** 顶部banner */
        mBannerTop?.apply {
            // The adapter holds bannerList, which getAdListSuccess rebuilds in place.
            setAdapter(BannerHomeAdapter(requireActivity(), bannerList))
            setIndicator(RectangleIndicator(requireActivity()))
            setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            setIndicatorHeight(indicatorWidth)
            setIndicatorWidth(indicatorWidth, topMargin)
            setIndicatorNormalColorRes(R.color.banner_indicator)
            setIndicatorSelectedColorRes(R.color.banner_indicator)
            // The bottom margin of 45 lifts the centred indicator off the banner's lower edge.
            setIndicatorMargins(IndicatorConfig.Margins(10, 10, 10, 45))
            setLoopTime(5000)
            start()
            // Clicks pass the AntiShake check, keyed on the clicked url, and the network check;
            // then the bean at the same position in bannerDataList decides the target.
            setOnBannerListener { url, position ->
                if (AntiShake.clickCheck(url)) {
                    return@setOnBannerListener
                }
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return@setOnBannerListener
                }
                val bannerBean = bannerDataList[position]
                // linkType 0 routes by link: a link ending in mp4 or m3u8 plays in VideoActivity,
                // and anything else opens in WebViewActivity. An empty link does nothing and
                // records no click.
                if (bannerBean.linkType == 0) {
                    val link = bannerBean.link
                    KLog.dLog("banner点击Link：$link")
                    if (link.isNotEmpty()) {
                        mPresenter?.addAdClicks(bannerBean.adId)
                        if (!(link.endsWith("mp4") || link.endsWith("m3u8"))) {
                            startActivity(bundleOf(Pair("url", link)), WebViewActivity::class.java)
                        } else {
                            val bundle = bundleOf(
                                    Pair("url", link),
                                    Pair("imgUrl", bannerBean.mobileImgUrl),
                                    Pair("title", bannerBean.title)
                            )
                            startActivity(bundle, VideoActivity::class.java)
                        }
                    }
                } else {
                    // Any other linkType plays videoUrl. A relative path such as a/b.mp4 gets the
                    // CDN prefix, while a url that already starts with it is passed on unchanged.
                    val videoUrl = bannerBean.videoUrl
                    if (videoUrl.isNotEmpty()) {
                        mPresenter?.addAdClicks(bannerBean.adId)

                        val bundle = bundleOf(
                                Pair("url", if (!videoUrl.startsWith("https://cdn.vendor.example/")) "https://cdn.vendor.example/$videoUrl" else videoUrl),
                                Pair("imgUrl", bannerBean.mobileImgUrl),
                                Pair("title", bannerBean.title)
                        )
                        startActivity(bundle, VideoActivity::class.java)
                    }
                }
            }
            // clipToOutline with the provider below rounds the corners by the banner_10 dimension,
            // using the view's size each time the outline is requested.
            clipToOutline = true
            // 圆角裁剪
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimension(R.dimen.banner_10))
                }
            }
        }

        /** 直播课程 */
        mBannerLive?.apply {
            // Bound to videoOnlines, which getHomeInfoSuccess limits to at most one course.
            setAdapter(BannerHomeLiveAdapter(appActivity, videoOnlines))
            setIndicator(mRootView.findViewById<View>(R.id.indicator_live) as Indicator, false)
            // Raw pixel sizes here, unlike the dimension resources used by the other banners.
            setIndicatorHeight(15)
            setIndicatorWidth(15, 30)
            setIndicatorNormalColorRes(R.color.ffd1d7e4)
            setIndicatorSelectedColorRes(R.color.ffd1d7e4)
            setLoopTime(5000)
            start()
            //点击事件
            setOnBannerListener { data, position ->
                if (AntiShake.clickCheck(data)) {
                    return@setOnBannerListener
                }
                if (BaseUtil.networkIsNotConnected()) {
                    ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
                    return@setOnBannerListener
                }
                if (SpUtil.isLogin) {
                    // The emptiness check covers a click that arrives after videoOnlines was
                    // cleared. A liveStatus of "w" opens live details; any other status opens
                    // course details with the course's source, name and cover.
                    if (videoOnlines.isNotEmpty()) {
                        val videoOnline = videoOnlines[position]
                        if ("w" == videoOnline.liveStatus) {
                            startActivity(
                                    bundleOf(Pair("courseId", videoOnline.courseId)),
                                    LiveDetailsActivity::class.java
                            )
                        } else {
                            val bundle = bundleOf(
                                    Pair("courseId", videoOnline.courseId),
                                    Pair("courseSource", videoOnline.courseSource),
                                    Pair("title", videoOnline.courseName),
                                    Pair("courseCoverUrl", videoOnline.courseCoverUrl)
                            )
                            startActivity(bundle, CourseDetailsActivity::class.java)
                        }
                    }
                } else startActivity(LoginActivity::class.java)
            }
        }

        mRootView.findViewById<View>(R.id.tv_live_see_more).setOnClickListener(this)

        // Trial courses scroll horizontally.
        rvAuditionCourse.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        mHomeAuditionCourseAdapter = HomeAuditionCourseAdapter()
        mHomeAuditionCourseAdapter?.setOnItemClickListener(this)
        rvAuditionCourse.adapter = mHomeAuditionCourseAdapter
        mRootView.findViewById<View>(R.id.tv_audition_course_see_more).setOnClickListener(this)

        rvNews.layoutManager = LinearLayoutManager(requireActivity())
        mHomeCmsAdapter = HomeCmsAdapter()
        mHomeCmsAdapter?.setOnItemClickListener(this)
        rvNews.adapter = mHomeCmsAdapter
        mRootView.findViewById<View>(R.id.tv_news_see_more).setOnClickListener(this)

        // Pull-to-refresh calls onRefresh, which reruns initData.
        mSmartRefreshLayout?.setOnRefreshListener(this)

        //返回一个Point对象，这里记录了当前手机分辨率大小
        val point = Point()
        // getSize gives the display size in pixels; the rect starts at full width with its top at
        // 50 px and is replaced on the first visibility check.
        requireActivity().windowManager.defaultDisplay.getSize(point)
        mBannerWdAdRect = Rect(0, 50, point.x, point.y)

        // Scroll positions feed onScrollChanged for the group-ad exposure check.
        scrollViewHome.setScrollViewListener(this)

        mClMyCourse = mRootView.findViewById(R.id.cl_my_course)
        mTvRecentlyStudying = mRootView.findViewById(R.id.tv_recently_studying)
        val rvMyCourse = mRootView.findViewById<RecyclerView>(R.id.rv_my_course)
        rvMyCourse.layoutManager = LinearLayoutManager(requireActivity())
        mHomeMyCourseAdapter = HomeMyCourseAdapter()
        mHomeMyCourseAdapter?.setOnItemClickListener(this)
        rvMyCourse.adapter = mHomeMyCourseAdapter
        mRootView.findViewById<View>(R.id.tv_my_course_see_all).setOnClickListener(this)


        mClLecture = mRootView.findViewById(R.id.cl_lecture)
        val rvLecture = mRootView.findViewById<RecyclerView>(R.id.rv_lecture)
        // Lectures are laid out in two columns.
        rvLecture.layoutManager = GridLayoutManager(requireActivity(), 2)
        mHomeLectureVideoAdapter = HomeLectureVideoAdapter()
        mHomeLectureVideoAdapter?.setOnItemClickListener(this)
        rvLecture.adapter = mHomeLectureVideoAdapter
        mRootView.findViewById<View>(R.id.tv_lecture_see_all).setOnClickListener(this)

        mRootView.findViewById<View>(R.id.tv_search).setOnClickListener(this)
        mRootView.findViewById<View>(R.id.iv_scan).setOnClickListener(this)
        mRootView.findViewById<View>(R.id.tv_popular_activities_see_more).setOnClickListener(this)
        mClPopularActivities = mRootView.findViewById(R.id.cl_popular_activities)
        val rvPopularActivities = mRootView.findViewById<RecyclerView>(R.id.rv_popular_activities)
        mHomeActivityAdapter = HomeActivityAdapter()
        mHomeActivityAdapter?.setOnItemClickListener(this)
        // Activities scroll horizontally like the trial courses.
        rvPopularActivities.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        rvPopularActivities.adapter = mHomeActivityAdapter

    }

    /**
     * Fires five independent presenter requests whose results come back through the matching
     * success and error callbacks. My-course data has no request of its own here:
     * getHomeInfoSuccess either fills it from home info or asks for getMyCourseList. For a
     * logged-out user the my-course and lecture sections are hidden and the course list emptied at
     * once, so data from an earlier login is not left on screen while the requests run.
     */
    override fun initData() {
        mPresenter?.getHomePageInfo()
        mPresenter?.getShopBanner()
        mPresenter?.getAdList()
        mPresenter?.getVideoLectureList()
        mPresenter?.getActivityList()

        if (!SpUtil.isLogin) {
            mClMyCourse?.visibility = View.GONE
            mClLecture?.visibility = View.GONE
            mHomeMyCourseAdapter?.setNewInstance(null)
        }
    }

    /**
     * Dispatches by comparing the adapter instance with each field, so every list shares this
     * handler after the AntiShake and network checks. Missing data falls back to id 0 for trial,
     * news, lecture and activity items.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (AntiShake.clickCheck(view)) {
            return
        }
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
            return
        }
        if (adapter == mHomeAuditionCourseAdapter) {
            startActivity(
                    bundleOf(Pair("trialId", mHomeAuditionCourseAdapter?.data?.get(position)?.trialId ?: 0)),
                    AuditionDetailsActivity::class.java
            )
        } else if (adapter == mHomeCmsAdapter) {
            startActivity(
                    bundleOf(Pair("cmsId", mHomeCmsAdapter?.data?.get(position)?.cmsId ?: 0)),
                    CmsDetailsActivity::class.java
            )
        } else if (adapter == mHomeMyCourseAdapter) {
            // My-course and lecture items require login. A course opens only when begin_enable is
            // 1; otherwise, a null course included, a not-started toast appears.
            if (SpUtil.isLogin) {
                val course: Course? = mHomeMyCourseAdapter?.data?.get(position)
                if (null != course && 1 == course.begin_enable) {
                    val bundle = bundleOf(
                            Pair("courseId", course.courseId),
                            Pair("courseSource", course.courseSource),
                            Pair("title", course.courseName),
                            Pair("courseCoverUrl", course.courseCoverUrl)
                    )
                    startActivity(bundle, CourseDetailsActivity::class.java)
                } else ToastUtil.showToast(getString(R.string.this_course_has_not_started_yet))
            } else startActivity(LoginActivity::class.java)
        } else if (adapter == mHomeLectureVideoAdapter) {
            if (SpUtil.isLogin) {
                startActivity(
                        bundleOf(Pair("lectureId", mHomeLectureVideoAdapter?.data?.get(position)?.lectureId
                                ?: 0)),
                        LectureDetailsActivity::class.java
                )
            } else startActivity(LoginActivity::class.java)
        } else if (adapter == mHomeActivityAdapter) {
            startActivity(
                    bundleOf(Pair("id", mHomeActivityAdapter?.data?.get(position)?.id ?: 0)),
                    ActivityDetailsActivity::class.java
            )
        }
    }

    /**
     * Reloads on every visibility change, hiding included, so returning to this tab shows fresh
     * data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        initData()
    }

    override fun onPause() {
        super.onPause()
        // Pauses any Jzvd player when the fragment leaves the foreground.
        Jzvd.goOnPlayOnPause()
    }

    override fun onDestroy() {
        // Releases all Jzvd players and destroys each banner; the news page callback is
        // unregistered before its banner goes.
        super.onDestroy()
        //释放所有
        Jzvd.releaseAllVideos()
        mBannerTop?.destroy()
        mBannerShop?.destroy()
        mBannerLive?.destroy()

        mBannerNews?.viewPager2?.unregisterOnPageChangeCallback(mBannerNewsPageChangeCallback)
        mBannerNews?.destroy()
        mBannerWdAd?.destroy()
        System.gc()
    }

    /**
     * Anti-shake is keyed on the view id, and the network check then applies to every button; the
     * when maps each id to its list screen, or to login where login is required.
     */
    override fun onClick(v: View) {
        val id: Int = v.id
        if (AntiShake.clickCheck(id)) {
            return
        }
        if (BaseUtil.networkIsNotConnected()) {
            ToastUtil.showToast(BaseUtil.getResString(R.string.no_network_tips))
            return
        }
        when (id) {
            R.id.tv_live_see_more -> {
                startActivity(if (SpUtil.isLogin) LiveListActivity::class.java else LoginActivity::class.java)
            }
            R.id.tv_audition_course_see_more -> {
                startActivity(AuditionListActivity::class.java)
            }
            R.id.tv_news_see_more -> {
                startActivity(CmsListActivity::class.java)
            }
            R.id.tv_search -> {
                startActivity(if (SpUtil.isLogin) SearchActivity::class.java else LoginActivity::class.java)
            }
            R.id.iv_scan -> {
                // The scanner needs camera permission first, then login. Without the permission, a
                // dialog explains the camera use, and its right button asks the system for CAMERA
                // with request code 1001.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)) {
                    if (SpUtil.isLogin) {
                        startActivity(ScanCodeActivity::class.java)
                    } else startActivity(LoginActivity::class.java)
                } else {
                    //未有相机权限
                    WarnDialog(appActivity, "我们将向您申请打开\n相机的权限\n以使用扫一扫功能\n扫一扫功能可在线扫描二维码签署电子合同")
                            .rightListener(object : WarnDialog.OnDialogSureClickListener {
                                override fun onDialogRightClick() {
                                    ActivityCompat.requestPermissions(
                                            requireActivity(),
                                            arrayOf(Manifest.permission.CAMERA),
                                            1001
                                    )
                                }

                            })
                            .show()
                }
            }
            R.id.tv_my_course_see_all -> {
                startActivity(LearningPlanActivity::class.java)
            }
            R.id.tv_lecture_see_all -> {
                startActivity(LectureListActivity::class.java)
            }
            R.id.tv_popular_activities_see_more -> {
                startActivity(ActivityListActivity::class.java)
            }
            else -> {
            }
        }
    }

    /**
     * The group-ad banner is measured only after the page has scrolled past 750 px.
     * getLocalVisibleRect fills mBannerWdAdRect with the visible part, and visible height times
     * 100 divided by full height must be exactly 100. A 300 px banner with 300 px showing gives
     * 100 and reports an exposure; 299 px gives 99 and reports nothing. Each qualifying scroll
     * event reports again.
     */
    override fun onScrollChanged(scrollView: BounceScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {
        //滑动上去之后计算网大广告是否完整显示
        if (y > 750 && mBannerWdAd?.getLocalVisibleRect(mBannerWdAdRect) == true) {
            val visiblePercent = (mBannerWdAdRect?.height() ?: 0) * 100 / (mBannerWdAd?.height ?: 0)
            if (visiblePercent == 100) {
                //广告曝光
                mPresenter?.adExposure()
            }
        }
    }

    /**
     * Stops the refresh spinner first, even when data is null, then rebuilds the live, my-course,
     * trial, featured-video, news and group-ad sections from the one response.
     */
    override fun getHomeInfoSuccess(data: HomePageInfoBean?) {
        Utils.refreshFinish(mSmartRefreshLayout)
        if (null == data) {
            return
        }
        /** 直播列表 */
        val videoOnlineList = data.videoOnlines
        // Only the first live course is kept: a response with three live courses still gives a
        // one-page banner, and an empty one hides the live section.
        videoOnlines.clear()
        if (!videoOnlineList.isNullOrEmpty()) {
            videoOnlines.add(videoOnlineList[0])
        }
        mBannerLive?.setDatas(videoOnlines)
        mClLive?.visibility = if (videoOnlines.isNotEmpty()) View.VISIBLE else View.GONE

        /** 我的课程 */
        mHomeMyCourseAdapter?.setNewInstance(null)
        // The adapter was cleared just above, so the visibility test below sees only this
        // response. Courses from the last week come first, then courses in progress, each with its
        // own title and count. If both are empty, a full course request goes out, and the section
        // stays hidden until getMyCourseListSuccess fills it.
        if (SpUtil.isLogin) {
            val weekLatelyCourses = data.weekLatelyCourses
            if (!weekLatelyCourses.isNullOrEmpty()) {
                mTvRecentlyStudying?.text = "最近在学 (共" + data.weekLatelyCourseCount + "门课程)"
                mHomeMyCourseAdapter?.setNewInstance(weekLatelyCourses)
            } else {
                val learningCourses = data.learningCourses
                if (!learningCourses.isNullOrEmpty()) {
                    mHomeMyCourseAdapter?.setNewInstance(learningCourses)
                    mTvRecentlyStudying?.text = "学习中 (共" + data.learningCourseCount + "门课程)"
                } else {
                    mPresenter?.getMyCourseList()
                }
            }
            mClMyCourse?.visibility = if (mHomeMyCourseAdapter?.data?.isEmpty() == true) View.GONE else View.VISIBLE
        } else mClMyCourse?.visibility = View.GONE

        /** 试听课程 */
        mHomeAuditionCourseAdapter?.setNewInstance(data.videoAudition)
        // An empty or null trial list hides the trial section.
        mClAuditionCourse?.visibility = if (mHomeAuditionCourseAdapter?.data?.isEmpty() == true) View.GONE else View.VISIBLE

        /** 精彩视频 */
        val videoList = data.bbsVideos
        bbsVideos.clear()
        if (!videoList.isNullOrEmpty()) {
            bbsVideos.addAll(videoList)
        }
        // The subtitle starts at the first video's title; setDatas runs only when at least one
        // video arrived.
        if (bbsVideos.isNotEmpty()) {
            mTvNewsSubTitle?.text = bbsVideos[0].title
            mBannerNews?.setDatas(bbsVideos)
        }

        /** 新闻动态 */
        mHomeCmsAdapter?.setNewInstance(data.news)

        /** 网大广告 */
        bannerAdList.clear()
        mGroupAds.clear()
        val groupAds = data.groupAds
        if (!groupAds.isNullOrEmpty()) {
            mGroupAds.addAll(groupAds.filter { it.imgUrl.isNotEmpty() })
        }
        if (mGroupAds.isNotEmpty()) {
            // The first component of each group ad is its image url. Ads with an empty image are
            // kept out of both lists, so banner position N is group ad N.
            for ((imgUrl) in mGroupAds) {
                if (imgUrl.isNotEmpty()) {
                    bannerAdList.add("https://cdn.vendor.example/$imgUrl")
                }
            }
            // More than one ad loops every 5000 ms and a single ad stands still. With no ads, the
            // title and banner are hidden.
            val size = bannerAdList.size
            if (size > 0) {
                mBannerWdAd?.setDatas(bannerAdList)
                if (size > 1) {
                    mBannerWdAd?.setLoopTime(5000)
                    mBannerWdAd?.isAutoLoop(true)
                } else mBannerWdAd?.isAutoLoop(false)
                mBannerWdAd?.start()
                mTvWdAdTitle?.visibility = View.VISIBLE
                mBannerWdAd?.visibility = View.VISIBLE
            } else {
                mTvWdAdTitle?.visibility = View.GONE
                mBannerWdAd?.visibility = View.GONE
            }
        } else {
            mTvWdAdTitle?.visibility = View.GONE
            mBannerWdAd?.visibility = View.GONE
        }
    }

    override fun getHomeInfoError(message: String) {
        // Only the my-course section is hidden; other sections keep whatever they showed before.
        mClMyCourse?.visibility = View.GONE
        Utils.refreshFinish(mSmartRefreshLayout)
    }

    override fun getVideoLectureListSuccess(data: PageInfo<Lecture>?) {
        // A logged-out user never sees lectures, even when the request succeeds; an empty result
        // hides the section too.
        if (SpUtil.isLogin) {
            mHomeLectureVideoAdapter?.setNewInstance(data?.content)
            mClLecture?.visibility = if (mHomeLectureVideoAdapter?.data?.isEmpty() == true) View.GONE else View.VISIBLE
        } else {
            mClLecture?.visibility = View.GONE
        }
    }

    override fun getVideoLectureListError(message: String) {
        // Any lecture error hides the section.
        mClLecture?.visibility = View.GONE
    }

    /**
     * Keeps bannerList and bannerDataList aligned. An ad with an empty mobile image is skipped in
     * both, so for ads A (image), B (none), C (image) the banner has two pages and position 1 maps
     * to C.
     */
    override fun getAdListSuccess(data: List<AdListBean>?) {
        bannerDataList.clear()
        bannerList.clear()
        if (!data.isNullOrEmpty()) {
            for (bean in data) {
                if (bean.mobileImgUrl.isNotEmpty()) {
                    bannerList.add("https://cdn.vendor.example/${bean.mobileImgUrl}")
                    bannerDataList.add(bean)
                }
            }
        }
        // setDatas runs even with an empty list, so a refresh with no ads clears the top banner.
        mBannerTop?.setDatas(bannerList)
    }

    override fun getAdListError(message: String) {

    }

    /**
     * Copies the shop items, then takes each item's second component, the cover image, as the
     * banner string. Items are not filtered, so a banner position matches the shopListData index.
     */
    override fun getShopBannerSuccess(data: List<HomeShopBannerBean>?) {
        bannerShopList.clear()
        shopListData.clear()
        if (!data.isNullOrEmpty()) {
            shopListData.addAll(data)
        }
        for ((_, coverImage) in shopListData) {
            bannerShopList.add(coverImage)
        }
        mBannerShop?.setDatas(bannerShopList)
    }

    override fun getShopBannerError(message: String) {

    }

    /**
     * 我的全部课程
     */
    override fun getMyCourseListSuccess(data: PageInfo<Course>?) {
        if (null != data) {
            // The count shown is totalCount when positive, else totalPages: totalCount 0 with
            // totalPages 2 shows 2.
            mTvRecentlyStudying?.text = "全部课程 (共" + (if (data.totalCount > 0) data.totalCount else data.totalPages) + "门课程)"
            mHomeMyCourseAdapter?.setNewInstance(data.content)
        }
        // Login is checked again because this response can arrive after a logout.
        mClMyCourse?.visibility = if (SpUtil.isLogin) {
            if (mHomeMyCourseAdapter?.data?.isEmpty() == true) View.GONE else View.VISIBLE
        } else View.GONE
    }

    override fun getMyCourseListError(message: String) {
        // The list is emptied as well as hidden, so a later success starts clean.
        mHomeMyCourseAdapter?.setNewInstance(null)
        mClMyCourse?.visibility = View.GONE
    }

    /**
     * Visibility follows whether content has items; a null page hides the section and leaves the
     * adapter as it was.
     */
    override fun getActivityListSuccess(data: PageInfo<Activity>?) {
        if (null != data) {
            val content = data.content
            if (!content.isNullOrEmpty()) {
                mClPopularActivities?.visibility = View.VISIBLE
            } else mClPopularActivities?.visibility = View.GONE
            mHomeActivityAdapter?.setNewInstance(data.content)
        } else mClPopularActivities?.visibility = View.GONE
    }

    override fun getActivityListError(message: String) {
        mClPopularActivities?.visibility = View.GONE
    }

    /**
     * Delivered on the main thread. Event types 1, 2 and 3 all reload the page, type 4 only logs,
     * and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventBean: EventBean) {
        when (eventBean.eventType) {
            1 -> {
                initData()
            }
            2, 3 -> {
                initData()
            }
            4 -> {
                KLog.eLog("OPEN_FILE")
            }
            else -> {
            }
        }
    }

    /**
     * Maps the ViewPager2 page to a video: a position above size is clamped to size, then shifted
     * down by one and kept at least 0. With 3 videos, page 1 shows video 0, page 3 shows video 2,
     * page 4 is clamped to 3 and shows video 2, and page 0 shows video 0. A failed lookup is only
     * logged.
     */
    private val mBannerNewsPageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            val size = bbsVideos.size
            if (size > 0) {
                mTvNewsSubTitle?.let {
                    var pPosition = position
                    // 等于实际size
                    if (pPosition > size) {
                        pPosition = size
                    }
                    //从1开始
                    pPosition--
                    if (pPosition < 0) {
                        pPosition = 0
                    }
                    try {
                        it.text = bbsVideos[pPosition].title
                    } catch (e: Exception) {
                        KLog.eLog(e)
                    }
                }
            }
        }
    }

    /**
     * The spinner stops in getHomeInfoSuccess or getHomeInfoError, since both call
     * Utils.refreshFinish.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
    }

}
