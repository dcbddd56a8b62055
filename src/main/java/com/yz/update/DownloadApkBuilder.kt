/*
 * Mutable settings for the update dialog and the download; versionBundle copies three of them into
 * a Bundle.
 */
package com.yz.update

import android.os.Bundle

/**
 * 更新框的内容与安装包地址：button1 开始下载，button2 取消；设置了 forceUpdateListener 即为强制更新
 */
class DownloadApkBuilder {
    var downloadUrl: String? = null
    var title: String? = null
    var content: String? = null
    var button1: String? = null
    var button2: String? = null
    var forceUpdateListener: ForceUpdateListener? = null

    /**
     * 版本信息（标题、内容、下载地址）
     */
    val versionBundle: Bundle
        get() = Bundle().apply {
            // Readers must use the keys title, content and downloadUrl; the getter builds a new
            // Bundle on every read, so later property changes show up in the next one.
            putString("title", title)
            putString("content", content)
            putString("downloadUrl", downloadUrl)
        }
}
