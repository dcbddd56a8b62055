/*
 * A singleton that turns each push operation result into one debug log line tagged
 * "TagAliasOperatorHelper", naming the operation and the message's string form. It keeps no state,
 * so the four callbacks may arrive in any order and any number of times.
 */
package cn.jiguang.sdk.jpush

import cn.jpush.android.api.JPushMessage
import com.yz.base.util.KLog

/**
 * Receives the results of tag, alias and mobile-number operations passed on by the push receiver
 * and logs each one.
 */
class TagAliasOperatorHelper private constructor() {

    fun onTagOperatorResult(jPushMessage: JPushMessage) = log("tag", jPushMessage)

    fun onCheckTagOperatorResult(jPushMessage: JPushMessage) = log("check tag", jPushMessage)

    fun onAliasOperatorResult(jPushMessage: JPushMessage) = log("alias", jPushMessage)

    fun onMobileNumberOperatorResult(jPushMessage: JPushMessage) = log("mobile number", jPushMessage)

    private fun log(operation: String, jPushMessage: JPushMessage) =
        KLog.dLog("TagAliasOperatorHelper", "$operation result: $jPushMessage")

    companion object {
        // Created on the first getInstance call; the default lazy is synchronized, so concurrent
        // callers all get the same instance.
        private val holder by lazy { TagAliasOperatorHelper() }

        @JvmStatic
        fun getInstance(): TagAliasOperatorHelper = holder
    }
}
