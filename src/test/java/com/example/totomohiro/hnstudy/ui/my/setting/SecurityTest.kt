/*
 * Walks the two-stage phone change and the account removal, reading each sent code from the
 * StandIn store with lastSms(). The phone change first sends a code to the current phone and
 * rejects a wrong code. It accepts the real one and reveals the new-phone field, then needs a
 * second code sent to the new number. Only then does the account's mobile change and MainActivity
 * start. Removal needs the phone, its code and a confirm in a dialog, after which the account row,
 * the login and the saved phone are all gone.
 */
package com.example.totomohiro.hnstudy.ui.my.setting

import com.example.totomohiro.hnstudy.logIn
import com.example.totomohiro.hnstudy.idleUntil
import com.example.totomohiro.hnstudy.account
import com.example.totomohiro.hnstudy.lastToast
import com.example.totomohiro.hnstudy.clickInLatestDialog
import android.view.View
import android.widget.EditText
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.ui.main.MainActivity
import com.example.totomohiro.hnstudy.ui.my.setting.security.modify.phone.ChangePhoneNumberActivity
import com.example.totomohiro.hnstudy.ui.my.setting.security.remove.RemoveAccountActivity
import com.yz.base.Constant
import com.yz.base.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** Account security: change the phone (codes to the old and the new phone) and remove the account. */
@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    @Before
    fun setUp() = logIn()

    /**
     * Every read goes through StandIn.start() and takes its store.
     */
    private val store get() = StandIn.start().store

    private fun click(a: android.app.Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun type(a: android.app.Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    @Test
    fun phoneIsChangedAfterTheOldAndTheNewPhoneAreVerified() {
        val activity = Robolectric.buildActivity(ChangePhoneNumberActivity::class.java).setup().get()
        click(activity, R.id.tv_get_verification_code)
        idleUntil { store.lastSms("13800000001") != null }
        // A wrong code comes first, so the rejection toast is seen before the real code is used.
        type(activity, R.id.et_verification_code, "000000")
        click(activity, R.id.bt_change_phone)
        idleUntil { lastToast() == "验证码错误" }

        // The real code passes the first stage and swaps the form to ask for the new number.
        type(activity, R.id.et_verification_code, store.lastSms("13800000001")!!)
        click(activity, R.id.bt_change_phone)
        val newPhone = activity.findViewById<View>(R.id.et_new_phone)
        idleUntil { newPhone.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.fill_in_the_new_mobile_number),
            activity.findViewById<android.widget.TextView>(R.id.tv_tips).text.toString())

        type(activity, R.id.et_new_phone, "13900000009")
        click(activity, R.id.tv_get_verification_code)
        // The second code goes to the new number, not the old one.
        idleUntil { store.lastSms("13900000009") != null }
        type(activity, R.id.et_verification_code, store.lastSms("13900000009")!!)
        click(activity, R.id.bt_change_phone)
        idleUntil { account("zhangsan")!!["mobile"] == "13900000009" }
        // The poll keeps pulling started Intents until MainActivity's appears.
        idleUntil { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun accountIsRemovedWithTheCodeSentToItsPhoneAndTheLoginIsDropped() {
        val activity = Robolectric.buildActivity(RemoveAccountActivity::class.java).setup().get()
        click(activity, R.id.bt_cancellation)
        // With the phone field empty, the refusal toast comes straight from the click.
        assertEquals(activity.getString(R.string.phonenull), lastToast())

        type(activity, R.id.et_phone, "13800000001")
        // Each sleep waits past Constant.CLICK_DELAY_TIME, so the next click falls outside that
        // delay window.
        Thread.sleep(Constant.CLICK_DELAY_TIME + 50L)
        click(activity, R.id.tv_get_verification_code)
        idleUntil { store.lastSms("13800000001") != null }
        type(activity, R.id.et_verification_code, store.lastSms("13800000001")!!)
        Thread.sleep(Constant.CLICK_DELAY_TIME + 50L)
        click(activity, R.id.bt_cancellation)
        // Removal happens only after the confirm dialog's sure button.
        clickInLatestDialog(R.id.tv_sure)
        idleUntil { account("zhangsan") == null }
        idleUntil { !SpUtil.isLogin() }
        // The phone saved in the phone preferences must be cleared as well.
        assertNull(SpUtil.getSp("phone").getString("phone", null))
    }
}
