/*
 * Data holder for one major, with an id and title next to its name and description.
 */
package com.yz.net.bean

data class MajorBean(
    var id: Int = 0,
    var title: String? = null,
    var majorName: String? = null,
    var majorDesc: String? = null
)
