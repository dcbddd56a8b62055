/*
 * Handles the user-detail response. On success it stores userId and mobile together in the "user"
 * preferences; on error it only logs the message.
 */
package com.example.totomohiro.hnstudy.utils

import com.yz.base.util.KLog
import com.yz.base.util.SpUtil
import com.yz.net.bean.Result
import com.yz.net.bean.user.GetUserInfoBean
import com.yz.net.callback.HttpCallback

/**
 * 登录后获取用户详情：userId 和手机号存入 user 偏好
 */
class UserInfoCallback : HttpCallback<GetUserInfoBean>() {
    override fun onSuccess(result: Result<GetUserInfoBean>) {
        // A success with null data writes nothing.
        result.data?.run {
            SpUtil.getEditor("user").putString("userId", userId).putString("mobile", mobile).apply()
        }
    }

    override fun onError(result: Result<GetUserInfoBean>) {
        KLog.eLog("user-detail: " + result.message)
    }
}
