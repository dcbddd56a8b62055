/*
 * Fills the old, new and repeated password fields on PasswordModifyActivity and presses confirm,
 * using a fresh activity for each attempt. Success must store the new password on the account,
 * show a toast and finish the screen. A wrong old password, a mismatched repeat and an empty field
 * must each produce their own toast and leave the stored password as it was.
 */
package com.example.totomohiro.hnstudy.ui.my.setting

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.account
import com.example.totomohiro.hnstudy.lastToast
import android.widget.EditText
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.setting.security.modify.pwd.PasswordModifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordModifyActivityTest {

    @Before
    fun setUp() = logIn()

    /**
     * Each call builds a new activity, so one attempt's inputs and state never reach the next. It
     * also checks that the clear icon starts hidden while the old field is empty.
     */
    private fun submit(old: String, new: String, again: String): PasswordModifyActivity {
        val activity = Robolectric.buildActivity(PasswordModifyActivity::class.java).setup().get()
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.iv_clear_old).visibility)   // empty, no clear icon
        activity.findViewById<EditText>(R.id.et_old_password).setText(old)
        activity.findViewById<EditText>(R.id.et_new_password).setText(new)
        activity.findViewById<EditText>(R.id.et_new_password_2).setText(again)
        activity.findViewById<android.view.View>(R.id.bt_confirm).performClick()
        return activity
    }

    @Test
    fun changingThePasswordSavesItAndClosesTheScreen() {
        val activity = submit("123456", "abc12345", "abc12345")
        // Finishing is the success signal; the store is read only after it.
        idleUntil { activity.isFinishing }
        assertEquals("abc12345", account("zhangsan")!!["password"])
        assertEquals("修改成功", lastToast())
    }

    @Test
    fun aWrongOldPasswordOrDifferingRepeatIsRefusedAndEmptyFieldsSendNothing() {
        val wrongOld = submit("000000", "abc12345", "abc12345")
        idleUntil { lastToast() == "原密码错误" }
        // A refused change keeps the screen open.
        assertTrue(!wrongOld.isFinishing)

        submit("123456", "abc12345", "abc99999")
        // The mismatch toast is awaited, since the shown code does not prove it comes
        // synchronously.
        idleUntil { lastToast() == "两次输入的密码不一致" }

        submit("123456", "", "abc12345")
        // The empty-field toast is read without waiting, so it must be raised during the click
        // itself.
        assertEquals("请将信息填写完整", lastToast())
        // None of the three attempts may have changed the stored password.
        assertEquals("123456", account("zhangsan")!!["password"])
    }
}
