/*
 * Checks that the live screens require a session at the moment of use, not only when they are
 * opened. setUp logs in; each test then removes the token from the user preferences, and a tap
 * that needs the login must start LoginActivity instead. The follow test also reads the
 * courseFollows rows to show that nothing was stored.
 */
package com.example.totomohiro.hnstudy.ui.live

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.rows
import android.content.Intent
import android.view.View
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.live.details.LiveDetailsActivity
import com.example.totomohiro.hnstudy.ui.live.list.LiveListActivity
import com.example.totomohiro.hnstudy.ui.login.LoginActivity
import com.example.totomohiro.hnstudy.ui.search.SearchActivity
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveTest {

    @Before
    fun setUp() {
        logIn()
    }

    @Test
    fun searchNeedsALogin() {
        val activity = Robolectric.buildActivity(LiveListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LiveListActivity::class.java)).setup().visible().get()
        val search = activity.findViewById<View>(R.id.tv_search)
        // With the token still present, search opens SearchActivity.
        search.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // apply() updates the in-memory preferences at once, so the next click already sees no
        // token.
        SpUtil.getUser().edit().remove("token").apply()
        search.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun followAfterTheLoginEndedOpensTheLoginAndSendsNothing() {
        val activity = Robolectric.buildActivity(LiveDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LiveDetailsActivity::class.java).putExtra("courseId", 11L)).setup().get()
        val follow = activity.findViewById<View>(R.id.liveBtn)
        // The token is removed only after the details have loaded, so only the follow tap runs
        // without a session.
        idleUntil("the details") { follow.visibility == View.VISIBLE }
        SpUtil.getUser().edit().remove("token").apply()

        follow.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The rows are read from the store itself, so a follow stored without a token would fail
        // this check.
        assertTrue(rows("courseFollows").none { (it["courseId"] as Number).toLong() == 11L && it["userId"] == "10001" })
    }
}
