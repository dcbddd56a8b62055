/*
 * Holds immutable settings for ISListActivity, built only through Builder so every field starts
 * from a default. Being Serializable lets it travel as the "config" intent extra that the activity
 * reads in onCreate.
 */
package com.yuyh.library.imgsel.config

import java.io.Serializable

/**
 * How the image list behaves: its title; several images (up to [maxNum]) or one; whether the last
 * choice is selected again; whether a single image is cropped to [aspectX]:[aspectY] and scaled to
 * [outputX] x [outputY]; and whether the first cell takes a photo.
 */
class ISListConfig private constructor(builder: Builder) : Serializable {
    val title: String = builder.title
    val multiSelect: Boolean = builder.multiSelect
    val rememberSelected: Boolean = builder.rememberSelected
    val needCrop: Boolean = builder.needCrop
    val aspectX: Int = builder.aspectX
    val aspectY: Int = builder.aspectY
    val outputX: Int = builder.outputX
    val outputY: Int = builder.outputY
    val needCamera: Boolean = builder.needCamera
    /**
     * In multi-select mode, the most images that may be ticked or taken. Single mode ignores it.
     */
    val maxNum: Int = builder.maxNum

    class Builder {
        /**
         * Defaults are multi-select up to 9, no camera cell and no remembered selection. When
         * cropping is turned on, the default is 1:1 scaled to 500 x 500.
         */
        internal var title = "图片"
        internal var multiSelect = true
        internal var rememberSelected = false
        internal var needCrop = false
        internal var aspectX = 1
        internal var aspectY = 1
        internal var outputX = 500
        internal var outputY = 500
        internal var needCamera = false
        internal var maxNum = 9

        fun title(title: String) = apply { this.title = title }
        fun multiSelect(multiSelect: Boolean) = apply { this.multiSelect = multiSelect }
        fun rememberSelected(rememberSelected: Boolean) = apply { this.rememberSelected = rememberSelected }
        fun needCrop(needCrop: Boolean) = apply { this.needCrop = needCrop }
        /**
         * When cropping, ISListActivity raises any of these values below 1 up to 1, so zero or
         * negative values act as 1.
         */
        fun cropSize(aspectX: Int, aspectY: Int, outputX: Int, outputY: Int) = apply {
            this.aspectX = aspectX
            this.aspectY = aspectY
            this.outputX = outputX
            this.outputY = outputY
        }
        fun needCamera(needCamera: Boolean) = apply { this.needCamera = needCamera }
        fun maxNum(maxNum: Int) = apply { this.maxNum = maxNum }
        /**
         * Copies the builder's current values, so later builder changes do not affect a config
         * already built.
         */
        fun build() = ISListConfig(this)
    }
}
