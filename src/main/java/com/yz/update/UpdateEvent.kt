package com.yz.update

/**
 * 更新流程的事件：146 请求权限，147 权限结果(Boolean)，148 下载进度(Int)，149 下载成功，150 下载失败
 */
class UpdateEvent<T>(val data: T?, val updateEventType: Int)
