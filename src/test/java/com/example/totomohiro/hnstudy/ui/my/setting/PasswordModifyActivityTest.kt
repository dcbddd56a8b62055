package com.example.totomohiro.hnstudy.ui.my.setting

import android.widget.EditText
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.my.MineTestSupport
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
    fun setUp() = MineTestSupport.login()

    private fun submit(old: String, new: String, again: String): PasswordModifyActivity {
        val activity = Robolectric.buildActivity(PasswordModifyActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_old_password).setText(old)
        activity.findViewById<EditText>(R.id.et_new_password).setText(new)
        activity.findViewById<EditText>(R.id.et_new_password_2).setText(again)
        activity.findViewById<android.view.View>(R.id.bt_confirm).performClick()
        return activity
    }

    @Test
    fun changingThePasswordSavesItAndClosesTheScreen() {
        val activity = submit("123456", "abc12345", "abc12345")
        assertTrue(MineTestSupport.idleUntil { activity.isFinishing })
        assertEquals("abc12345", MineTestSupport.account("zhangsan")!!["password"])
        assertEquals("修改成功", MineTestSupport.lastToast())
    }

    @Test
    fun aWrongOldPasswordOrDifferingRepeatIsRefusedAndEmptyFieldsSendNothing() {
        val wrongOld = submit("000000", "abc12345", "abc12345")
        assertTrue(MineTestSupport.idleUntil { MineTestSupport.lastToast() == "原密码错误" })
        assertTrue(!wrongOld.isFinishing)

        submit("123456", "abc12345", "abc99999")
        assertTrue(MineTestSupport.idleUntil { MineTestSupport.lastToast() == "两次输入的密码不一致" })

        submit("123456", "", "abc12345")
        assertEquals("请将信息填写完整", MineTestSupport.lastToast())
        assertEquals("123456", MineTestSupport.account("zhangsan")!!["password"])
    }
}
