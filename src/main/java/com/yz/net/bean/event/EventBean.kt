package com.yz.net.bean.event

/**
 * EventBus message. eventType: 1 login, 2 logout, 3 class switched / tab reload, 4 open a file (data = its url).
 */
data class EventBean(
    var eventType: Int,
    var data: Any? = null
)
