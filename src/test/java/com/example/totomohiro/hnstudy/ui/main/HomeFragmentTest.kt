/*
 * Exercises the home fragment of MainActivity. It covers the news list, the search entry, the top,
 * group and shop ad banners, the live-course banner, the course and lecture sections, and the
 * exposure report that scrolling fires. openHome builds the activity and returns the only
 * HomeFragment's view. started pops the class name of the next started intent, and drain empties
 * that queue so later reads only see what the next tap starts. bannerPage turns a banner to a page
 * and waits until that page's view is bound. Counters the app raises after a tap, such as ad
 * clicks, follows and exposures, are read back from tables in StandIn's store.
 */
package com.example.totomohiro.hnstudy.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.row
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.cms.CmsDetailsActivity
import com.example.totomohiro.hnstudy.ui.cms.CmsListActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.main.home.HomeFragment
import com.example.totomohiro.hnstudy.ui.search.SearchActivity
import com.example.totomohiro.hnstudy.ui.video.VideoActivity
import com.youth.banner.Banner
import com.yz.base.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.webkit.CookieManager
import android.webkit.WebView
import com.example.totomohiro.hnstudy.ui.web.ShopWebActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.yz.base.util.SpUtil
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Before
    fun setUp() = startFresh()

    private lateinit var activity: MainActivity

    private fun openHome(): View {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
    }

    /**
     * Returns null once no started intent is left, which is what ends drain's loop.
     */
    private fun started(): String? = shadowOf(activity).nextStartedActivity?.component?.className
    private fun drain() {
        while (started() != null) Unit
    }

    /** The page of a banner showing item `position` (the pages of a looping banner start at 1). */
    private fun bannerPage(banner: Banner<*, *>, position: Int): View {
        // Jumps without smooth scrolling so the pager sits on the wanted page at once.
        banner.viewPager2.setCurrentItem(position, false)
        lateinit var page: View
        // ViewPager2's first child is its inner RecyclerView. The poll waits until that view has
        // bound a holder at the position, and the also call captures its itemView on the
        // successful poll, so page is set whenever this returns.
        idleUntil {
            (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView?.also { page = it } != null
        }
        return page
    }

    @Test
    fun sectionsLoadAndTheirItemsOpenTheirScreens() {
        logIn()
        val home = openHome()
        val news = home.findViewById<RecyclerView>(R.id.rv_news)
        // Three news rows mean the home requests have answered; for a logged-in user the course
        // section is then expected visible.
        idleUntil { news.adapter?.itemCount == 3 }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.cl_my_course).visibility)
        // Empties the intents queued while loading, so the first read after the tap below is the
        // article screen.
        drain()

        row(news, 0).performClick()
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(CmsDetailsActivity::class.java.name, article.component?.className)
        assertEquals(3, article.getIntExtra("cmsId", 0))
        home.findViewById<View>(R.id.tv_news_see_more).performClick()
        assertEquals(CmsListActivity::class.java.name, started())
        Thread.sleep(Constant.CLICK_DELAY_TIME.toLong())   // taps on one view inside the anti-shake window are dropped
        home.findViewById<View>(R.id.tv_search).performClick()
        assertEquals(SearchActivity::class.java.name, started())

        // the second top ad plays its video from the media host and counts the click
        val top = home.findViewById<Banner<*, *>>(R.id.banner_top)
        // Page 2 must exist before it can be shown; because the pages of a looping banner start at
        // 1, it carries the second ad.
        idleUntil { (top.adapter?.itemCount ?: 0) > 2 }
        bannerPage(top, 2).performClick()
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component?.className)
        assertEquals("https://cdn.vendor.example/ad/2.mp4", video.getStringExtra("url"))
        // The click is counted by a request the app sends after the tap, so the count is polled
        // rather than read once.
        idleUntil { (StandIn.start().store.find("ads", "adId", 2)["clicks"] as Number).toInt() == 1 }
        // Reads the clicks field of one ad's row; it is reused for ads 1 and 15 below.
        fun clicks(adId: Int) = (StandIn.start().store.find("ads", "adId", adId)["clicks"] as Number).toInt()

        // the first opens its link; a tap on the group ad counts as ad 15
        bannerPage(top, 1).performClick()
        assertEquals("https://h5.shop.example/", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        idleUntil { clicks(1) == 1 }
        val group = home.findViewById<Banner<*, *>>(R.id.banner_wd_ad)
        idleUntil { group.realCount > 0 }
        // The group banner is tapped on whatever page it currently shows, not on a fixed position.
        bannerPage(group, group.viewPager2.currentItem).performClick()
        assertEquals(WebViewActivity::class.java.name, started())
        idleUntil { clicks(15) == 1 }

        // the shop banner opens the shop page on the host that gets the login
        val shop = home.findViewById<Banner<*, *>>(R.id.banner_shop)
        idleUntil { shop.realCount > 0 }
        bannerPage(shop, shop.viewPager2.currentItem).performClick()
        // Replays the started intent into a real ShopWebActivity so that its WebView load and
        // cookie setup actually run.
        val page = Robolectric.buildActivity(ShopWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val url = shadowOf(page.findViewById<WebView>(R.id.shop_web_view)).lastLoadedUrl
        // The cookie stored for the URL the WebView loaded must carry the saved token as
        // access_token.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("access_token=" + SpUtil.getToken()))
    }

    @Test
    fun aGroupAdWithoutAnImageLeavesTheOthersTheirLinks() {
        logIn()
        // Inserted at index 0, the group ad with an empty image and title comes first in the
        // table; the banner must still give the other ad its own link.
        StandIn.start().store.table("groupAds").add(0, mutableMapOf("imgUrl" to "", "url" to "https://h5.shop.example/none", "title" to ""))
        val home = openHome()
        val group = home.findViewById<Banner<*, *>>(R.id.banner_wd_ad)
        idleUntil { group.realCount > 0 }
        drain()
        bannerPage(group, group.viewPager2.currentItem).performClick()
        assertEquals("https://h5.shop.example/", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun followingTheLiveCourseMarksItFollowed() {
        logIn()
        val home = openHome()
        val live = home.findViewById<Banner<*, *>>(R.id.banner_live)
        // The live section only turns visible once its data is in, so page 0 of the live banner is
        // not read before then.
        idleUntil { home.findViewById<View>(R.id.cl_live).visibility == View.VISIBLE }
        val follow = bannerPage(live, 0).findViewById<TextView>(R.id.tv_focus_on)
        assertEquals("关注", follow.text.toString())
        follow.performClick()
        // The page is fetched again on every poll, so a page view rebound after the follow request
        // is read as well.
        idleUntil { bannerPage(live, 0).findViewById<TextView>(R.id.tv_focus_on).text.toString() == "已关注" }
        // Exactly one follow row for the user shows the tap was sent once.
        assertEquals(1, StandIn.start().store.where("courseFollows", "userId", "10001").size)
    }

    @Test
    fun scrollingTheAdBannerFullyIntoViewReportsTheExposure() {
        logIn()
        com.yz.base.util.SpUtil.getUser().edit().putString("userId", "10001").commit()   // as the login bootstrap stores it
        val home = openHome()
        val ad = home.findViewById<View>(R.id.banner_wd_ad)
        idleUntil { ad.visibility == View.VISIBLE }
        val scroll = home.findViewById<ViewGroup>(R.id.scroll_view_home)
        // Gives the scroll view a 1080 by 1500 size by hand; without measure and layout there are
        // no positions to scroll to or visibility to check.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 1080, 1500)
        // The ad's drawing rect is moved into the scroll view's coordinates, so at.top is how far
        // down the content the ad begins.
        val at = android.graphics.Rect().also { ad.getDrawingRect(it); scroll.offsetDescendantRectToMyCoords(ad, it) }
        // Scrolls to the ad's top, or to 800 if that is larger. For example, an ad starting at 600
        // scrolls to 800 and one at 1200 scrolls to 1200.
        scroll.scrollTo(0, maxOf(at.top, 800))
        idleUntil { StandIn.start().store.table("adExposures").isNotEmpty() }
        assertEquals("10001", StandIn.start().store.table("adExposures")[0]["distinct_id"])
        // The frequency value in the user preferences must be 1 after the single exposure.
        assertEquals(1, com.yz.base.util.SpUtil.getUser().getInt("frequency", 0))
    }

    @Test
    fun loggedOutUserIsAskedToLogInForSearchAndSeesNoCourses() {
        val home = openHome()
        idleUntil { (home.findViewById<RecyclerView>(R.id.rv_news).adapter?.itemCount ?: 0) > 0 }
        assertEquals(View.GONE, home.findViewById<View>(R.id.cl_my_course).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.cl_lecture).visibility)
        drain()
        Thread.sleep(Constant.CLICK_DELAY_TIME.toLong())   // taps on one view inside the anti-shake window are dropped
        home.findViewById<View>(R.id.tv_search).performClick()
        assertEquals(LoginActivity::class.java.name, started())
    }
}
