/*
 * Checks that SpUtil's login state follows the saved token. Both the isLogin property and
 * isLogin() turn true once a token is saved, and logout clears the user preferences. The
 * remembered phone survives logout and is removed only by removeAccount.
 */
package com.yz.base.util

import com.yz.base.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpUtilTest {

    @Before
    fun setUp() {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun loginStateFollowsTheSavedTokenUntilLogout() {
        assertFalse(SpUtil.isLogin)
        assertFalse(SpUtil.isLogin())

        // written the way the login screen saves it
        SpUtil.user.edit().putString("token", "abc").putString("token_type", "bearer ").putString("mobile", "13800000000").apply()
        // The phone lives in its own phone preferences file, apart from user, which is why logout
        // leaves it in place.
        SpUtil.getEditor("phone").putString("phone", "13800000000").apply()
        assertTrue(SpUtil.isLogin)
        assertTrue(SpUtil.isLogin())
        assertEquals("abc", SpUtil.getToken())

        SpUtil.logout()
        assertFalse(SpUtil.isLogin())
        assertNull(SpUtil.getUser().getString("mobile", null))
        // the remembered phone stays for the login screen until the account is removed
        assertEquals("13800000000", SpUtil.getSp("phone").getString("phone", null))
        SpUtil.removeAccount()
        assertNull(SpUtil.getSp("phone").getString("phone", null))
    }
}
