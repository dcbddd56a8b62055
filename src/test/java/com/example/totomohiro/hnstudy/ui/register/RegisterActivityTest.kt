/*
 * Drives the register screen in a Robolectric runtime. Each test opens it with a type extra: 1 on
 * the registration path and 2 in the password-reset tests. It types into fields through small
 * extension helpers, clicks, and waits with idleUntil for the asynchronous outcome. The SMS code
 * is read back from the store given by StandIn.start(), and only after lastSms for the number has
 * become non-null. Outcomes are checked through the next started activity, the token and user
 * saved in SpUtil, the stored account row or the latest toast.
 */
package com.example.totomohiro.hnstudy.ui.register

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.solvePuzzle
import com.example.totomohiro.hnstudy.startFresh
import com.example.totomohiro.hnstudy.ui.main.MainActivity
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Before
    fun setUp() = startFresh()

    /**
     * Builds the activity from an explicit intent carrying the type extra and runs setup(), so
     * create, start and resume have all happened before any view is looked up.
     */
    private fun open(type: Int): RegisterActivity = Robolectric.buildActivity(RegisterActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), RegisterActivity::class.java).putExtra("type", type)).setup().get()

    /**
     * The text is nullable because lastSms results are passed straight in; setText(null) on an
     * EditText leaves the field empty.
     */
    private fun RegisterActivity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)
    private fun RegisterActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Sets the protocol box directly instead of clicking it, so it ends up ticked whatever its
     * previous state; a click would toggle it.
     */
    private fun RegisterActivity.agree() {
        findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
    }

    /** Registers a new number with the puzzle and the SMS code sent to it, until the screen closes. */
    private fun register(mobile: String, password: String): RegisterActivity {
        val activity = open(1)
        activity.type(R.id.et_register_phone, mobile)
        activity.agree()
        // Asking for a code goes through the puzzle first; solvePuzzle() answers it, and only then
        // is an SMS expected in the store, which the next line polls for.
        activity.click(R.id.tv_get_verification_code)
        solvePuzzle()
        idleUntil { StandIn.start().store.lastSms(mobile) != null }

        // The code is read after the wait above, so it is the one just sent to this number.
        activity.type(R.id.et_register_verification_code, StandIn.start().store.lastSms(mobile))
        activity.type(R.id.et_register_password, password)
        activity.click(R.id.bt_register)

        // The screen finishing marks the end of the flow; the caller then checks where it led.
        idleUntil { activity.isFinishing }
        return activity
    }

    @Test
    fun registerWithPuzzleAndSmsCodeLogsTheNewUserInAndGoesHome() {
        val activity = register("13900000009", "secret9")
        // The next started screen must be the home screen, and the saved token and mobile show
        // that registering also logged the user in.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertFalse(SpUtil.getToken().isNullOrEmpty())
        assertEquals("13900000009", SpUtil.getUser().getString("mobile", null))
    }

    @Test
    fun aPasswordWithASpaceIsTheOneLoginSends() {
        // Only the token is checked: a password containing a space must still end in a saved login
        // token.
        register("13900000008", "secret 8")
        assertFalse(SpUtil.getToken().isNullOrEmpty())
    }

    @Test
    fun passwordResetSendsTheNewPassword() {
        val activity = open(2)
        activity.type(R.id.et_register_phone, "13800000001")
        activity.agree()
        // Unlike register(), this path calls no solvePuzzle() before waiting for the SMS.
        activity.click(R.id.tv_get_verification_code)
        idleUntil { StandIn.start().store.lastSms("13800000001") != null }

        activity.type(R.id.et_register_verification_code, StandIn.start().store.lastSms("13800000001"))
        activity.type(R.id.et_register_password, "newpass1")
        activity.click(R.id.bt_register)

        idleUntil { activity.isFinishing }
        // The account row for the number must hold the new password exactly as typed.
        assertEquals("newpass1", StandIn.start().store.find("accounts", "mobile", "13800000001")["password"])
    }

    @Test
    fun submitNeedsTheAgreementAndAWrongCodeIsReported() {
        val activity = open(2)
        activity.type(R.id.et_register_phone, "13800000001")
        // Submitting before the protocol box is ticked must only raise the agreement toast.
        activity.click(R.id.bt_register)
        assertEquals(activity.getString(R.string.please_read_and_agree_to_the_service_agreement_and_privacy_policy),
            ShadowToast.getTextOfLatestToast())

        activity.agree()
        // A code that was never sent: the wrong-code toast must appear and the screen must stay
        // open.
        activity.type(R.id.et_register_verification_code, "000000")
        activity.type(R.id.et_register_password, "newpass1")
        activity.click(R.id.bt_register)
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(activity.isFinishing)
    }
}
