/*
 * Declares a push service that adds nothing to JCommonService.
 */
package cn.jiguang.sdk.common

import cn.jpush.android.service.JCommonService

class UserService : JCommonService()
