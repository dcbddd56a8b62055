package com.yz.net.bean

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 我的：菜单项（标题字符串资源和图标资源）
 */
data class MineEntity(
    @StringRes var stringId: Int = 0,
    @DrawableRes var imageId: Int = 0
)
