package com.yz.net.bean

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One entry of the "mine" grid: its label and its icon.
 */
data class MineEntity(
    @StringRes var stringId: Int,
    @DrawableRes var imageId: Int
)
