/*
 * Tests LoginActivity's password and SMS-code login paths, plus the checks that refuse a login.
 * The activity is built lazily, so each test's instance is created after startFresh, and the
 * helpers type into fields and click views by id. A successful login is judged by the activity
 * finishing and by what it wrote to the user and phone preferences. The SMS test reads the code
 * that the StandIn store recorded for the number.
 */
package com.example.totomohiro.hnstudy.ui.login

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.startFresh
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() = startFresh()

    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun agree() {
        activity.findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
    }

    @Test
    fun passwordLoginSavesTokenAndPhoneThenCloses() {
        // The number is typed with spaces, and the saved phone must come out as 13800000001, so
        // the spaces are removed before use.
        type(R.id.et_login_phone, "138 0000 0001")
        type(R.id.et_login_password, "123456")
        agree()
        click(R.id.bt_login)

        idleUntil { activity.isFinishing }
        // The stored token_type is exactly "bearer " with its trailing space.
        assertEquals("bearer ", SpUtil.getUser().getString("token_type", null))
        assertFalse(SpUtil.getToken().isNullOrEmpty())
        assertEquals("13800000001", SpUtil.getSp("phone").getString("phone", null))
    }

    @Test
    fun smsLoginSendsTheCodeCountsDownAndLogsIn() {
        click(R.id.tv_sms_quick_login)
        type(R.id.et_login_phone, "13800000002")
        agree()
        click(R.id.tv_get_verification_code)
        val getCode = activity.findViewById<TextView>(R.id.tv_get_verification_code)
        // idle() runs the main-looper tasks that are due without moving the clock, so the
        // countdown shows its first value and has not ticked yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("60s", getCode.text.toString())
        assertFalse(getCode.isEnabled)

        // lastSms is null until the code request reaches the store, so the wait ends once a code
        // exists for this number.
        idleUntil { StandIn.start().store.lastSms("13800000002") != null }
        type(R.id.et_login_verification_code, StandIn.start().store.lastSms("13800000002"))
        click(R.id.bt_login)

        idleUntil { activity.isFinishing }
        assertEquals("13800000002", SpUtil.getUser().getString("mobile", null))
    }

    @Test
    fun loginIsRefusedWithoutAgreementEmptyFieldsOrWrongPassword() {
        type(R.id.et_login_phone, "13800000001")
        type(R.id.et_login_password, "123456")
        // The agreement box is not ticked, so the agreement refusal comes first even though both
        // fields are filled.
        click(R.id.bt_login)
        assertEquals(activity.getString(R.string.please_read_and_agree_to_the_service_agreement_and_privacy_policy),
            ShadowToast.getTextOfLatestToast())

        agree()
        // The agreement is now ticked but the phone field is empty, so the account check refuses
        // next.
        type(R.id.et_login_phone, "")
        click(R.id.bt_login)
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())

        type(R.id.et_login_phone, "13800000001")
        type(R.id.et_login_password, "wrong-pass")
        click(R.id.bt_login)
        idleUntil { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        // After the error toast the activity stays open, and no token is saved.
        assertFalse(activity.isFinishing)
        assertNull(SpUtil.getToken())
    }
}
