/*
 * Single-method hook; setting it on the builder is what marks an update as forced.
 */
package com.yz.update

/**
 * 强制更新：用户不更新（取消）或安装包已下载完成时调用
 */
interface ForceUpdateListener {
    fun onShouldForceUpdate()
}
