/*
 * Plain holder for one dictionary row; key and value start as empty strings rather than null.
 */
package com.yz.net.bean

/**
 * 字典项: one entry of a dictionary type. Pickers show it through toString(), its value.
 */
data class Dict(
    var dictId: Long = 0,
    var dictType: String? = null,
    /**
     * 字典键, sent to the server
     */
    var key: String = "",
    /**
     * 字典值, shown to the user
     */
    var value: String = ""
) {
    /**
     * Returning value lets any picker or adapter that calls toString() show the label, and an
     * empty value shows as blank.
     */
    override fun toString() = value
}
