/*
 * Checks how JPushUtils.initJPush and logout turn push on and off. It reads the auth, auto_wakeup
 * and app_terminate flags written into a preferences file, along with the JPush registration ID.
 * The push work finishes on other threads, so every check polls the preferences for up to 8 s. The
 * first test walks through four states: logged out, logged in with push refused, logged in with
 * push allowed, then logout. The second test repeats login and logout twice.
 */
package cn.jiguang.sdk.utils

import android.content.Context
import android.content.SharedPreferences
import cn.jpush.android.api.JPushInterface
import com.yz.base.ContextHolder
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JPushUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The push flags are read from here. The test clears the file between steps, so awaitPush only
     * sees keys written by the latest call.
     */
    private val push: SharedPreferences = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)

    /**
     * Waits, polling every 50 ms, until every named key exists. It checks presence only, so the
     * assertions that follow read the values.
     */
    private fun awaitPush(vararg keys: String) {
        val end = System.currentTimeMillis() + 8000
        while (!keys.all { push.contains(it) } && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue("push switches ${keys.toList()} not written", keys.all { push.contains(it) })
    }

    @Test
    fun pushIsOnOnlyWhenLoggedInWithPushAllowed_andLogoutTurnsItOff() {
        ContextHolder.setApplicationContext(app)

        JPushUtils.initJPush()
        awaitPush("auth", "auto_wakeup", "app_terminate")
        // Each default is the opposite of the expected value, so the assertion checks the stored
        // value rather than passing on a default.
        assertFalse(push.getBoolean("auth", true))
        assertFalse(push.getBoolean("auto_wakeup", true))
        // With no token saved in the user preferences, the registration ID stays empty.
        assertEquals("", JPushInterface.getRegistrationID(app))

        push.edit().clear().commit()
        // The user is logged in but has allow_push set to false, and push still stays off.
        SpUtil.getEditor("user").putString("token", "abc").putBoolean("allow_push", false).commit()
        JPushUtils.initJPush()
        // Here only auth and app_terminate are awaited, not auto_wakeup.
        awaitPush("auth", "app_terminate")
        assertFalse(push.getBoolean("auth", true))
        assertEquals("", JPushInterface.getRegistrationID(app))

        push.edit().clear().commit()
        // The token from the previous step stays; only allow_push changes.
        SpUtil.getEditor("user").putBoolean("allow_push", true).commit()
        JPushUtils.initJPush()
        // registration_id appearing in the preferences shows that registration has finished before
        // the ID is read below.
        awaitPush("registration_id", "auto_wakeup", "app_terminate")
        assertTrue(push.getBoolean("auth", false))
        assertTrue(push.getBoolean("auto_wakeup", false))
        // In this state app_terminate must be false. The earlier states only required the key to
        // exist.
        assertFalse(push.getBoolean("app_terminate", true))
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())

        JPushUtils.logout()
        val end = System.currentTimeMillis() + 8000
        // Logout overwrites keys that already exist, so this loop waits for the values to flip
        // rather than for presence.
        while ((push.getBoolean("auth", true) || push.getBoolean("auto_wakeup", true)) && System.currentTimeMillis() < end) Thread.sleep(50)
        assertFalse(push.getBoolean("auth", true))
        assertFalse(push.getBoolean("auto_wakeup", true))
    }

    private fun awaitSwitches(on: Boolean) {
        val end = System.currentTimeMillis() + 8000
        // Each default is the opposite of the wanted value, so a missing key never counts as
        // reached.
        fun switches() = listOf("auth", "auto_wakeup").map { push.getBoolean(it, !on) }
        while (switches() != listOf(on, on) && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(listOf(on, on), switches())
    }

    /**
     * Only a token is saved and allow_push is never set, yet push is expected on. Nothing logout
     * leaves behind may stop the next initJPush.
     */
    @Test
    fun loggingInAgainAfterALogoutTurnsPushBackOn() {
        ContextHolder.setApplicationContext(app)
        SpUtil.getEditor("user").putString("token", "abc").commit()
        JPushUtils.initJPush()
        awaitSwitches(true)
        JPushUtils.logout()
        awaitSwitches(false)
        JPushUtils.initJPush()
        awaitSwitches(true)
        JPushUtils.logout()
        awaitSwitches(false)
    }
}
