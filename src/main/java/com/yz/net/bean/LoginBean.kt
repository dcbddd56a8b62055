package com.yz.net.bean

/**
 * Token answer of the auth server (password and SMS-code grants).
 */
data class LoginBean(
    var access_token: String = "",
    var refresh_token: String? = null,
    var token_type: String? = null,
    var expires_in: Long = 0,
    var scope: String? = null
)
