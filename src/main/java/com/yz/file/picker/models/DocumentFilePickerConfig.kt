package com.yz.file.picker.models

import java.io.Serializable

/**
 * What the document picker offers: its [title] (and [icon]) on the chooser, whether several files
 * may be picked and at most how many, and the MIME types to show (all files when null or empty).
 * The permission texts are for asking for storage access; the system document picker the app
 * opens needs none, so they are only carried.
 */
data class DocumentFilePickerConfig(
    val icon: Int? = null,
    val title: String? = null,
    val allowMultiple: Boolean? = null,
    val maxFiles: Int? = null,
    val mimeTypes: List<String>? = null,
    val askPermissionTitle: String? = null,
    val askPermissionMessage: String? = null,
    val settingPermissionTitle: String? = null,
    val settingPermissionMessage: String? = null,
) : Serializable
