/*
 * Checks that WXEntryActivity finishes itself when it receives a mini-program launch result or a
 * subscribe-message result, whether that result is a success or a user cancel.
 */
package com.example.totomohiro.hnstudy.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    @Test
    fun miniProgramAndSubscribeResultsCloseTheCallbackScreen() {
        val miniProgram = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        miniProgram.onResp(WXLaunchMiniProgram.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; extMsg = "{}" })
        assertTrue(miniProgram.isFinishing)

        val subscribe = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // A cancel code still closes the screen, so the callback screen never stays open after a
        // result arrives.
        subscribe.onResp(SubscribeMessage.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; templateID = "t1"; scene = 1 })
        assertTrue(subscribe.isFinishing)
    }
}
