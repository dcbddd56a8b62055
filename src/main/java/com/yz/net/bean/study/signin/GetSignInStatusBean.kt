package com.yz.net.bean.study.signin

/**
 * num: days signed in; status: 0 not signed in today, else signed in.
 */
data class GetSignInStatusBean(
    var num: Int = 0,
    var status: Int = 0
)
