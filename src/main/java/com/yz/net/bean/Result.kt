package com.yz.net.bean

/**
 * The server's answer: `{code, message, data}`, and `rows` where an endpoint lists dictionary rows.
 * HttpRequest fills it; on a failure `data` is null and `code` keeps the server's or HTTP code.
 */
class Result<T>(
    var code: Int,
    var message: String,
    var data: T,
    var rows: List<Map<String, Any?>>? = null
)
