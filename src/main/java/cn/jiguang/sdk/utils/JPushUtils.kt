/*
 * Switches push consent and auto-wakeup on or off on an IO coroutine, based on login state and the
 * user's allow_push flag, and switches them off again at logout. The private isInit flag links the
 * two calls: initJPush does nothing while it is true, and logout clears it.
 */
package cn.jiguang.sdk.utils

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.yz.base.ContextHolder
import com.yz.base.util.SpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object JPushUtils {
    /**
     * Set only inside the coroutine, and only when the user is logged in and allows push, so a
     * refused call can run again later.
     */
    private var isInit = false

    fun initJPush() {
        if (!isInit) {
            GlobalScope.launch(Dispatchers.IO) {
                if (SpUtil.isLogin() && SpUtil.getUser().getBoolean("allow_push", true)) {
                    isInit = true
                    // Waits three seconds after setting isInit, before granting consent and
                    // initializing the SDK.
                    delay(3000)
                    JCollectionAuth.setAuth(ContextHolder.getApplicationContext(), true)
                    JPushInterface.init(ContextHolder.getApplicationContext())
                    JCollectionAuth.enableAutoWakeup(ContextHolder.getApplicationContext(), true)
                } else {
                    JCollectionAuth.setAuth(ContextHolder.getApplicationContext(), false)
                    JCollectionAuth.enableAutoWakeup(ContextHolder.getApplicationContext(), false)
                }
                // Runs after both branches, so app-terminate handling is always disabled.
                JCollectionAuth.enableAppTerminate(ContextHolder.getApplicationContext(), false)
            }
        }
    }

    /**
     * Revokes consent and wakeup and clears isInit, so the next login's initJPush turns them on
     * again.
     */
    fun logout() {
        isInit = false
        GlobalScope.launch(Dispatchers.IO) {
            JCollectionAuth.setAuth(ContextHolder.getApplicationContext(), false)
            JCollectionAuth.enableAutoWakeup(ContextHolder.getApplicationContext(), false)
            JCollectionAuth.enableAppTerminate(ContextHolder.getApplicationContext(), false)
        }
    }

}
