/*
 * Builds the intent that starts FilePickerActivity, which reads the config back under CONFIG.
 */
package com.yz.file.picker.ui

import android.app.Activity
import android.content.Intent
import com.yz.file.picker.models.DocumentFilePickerConfig

/**
 * Builds the intent of the document picker. Its result (RESULT_OK) carries the picked file's Uri as
 * data and a readable copy's path as extra [FILE_PATH].
 */
object FilePicker {
    const val FILE_PATH = "FILE_PATH"
    const val CONFIG = "config"

    class Builder(private val activity: Activity) {
        /**
         * The caller starts this intent for a result; the config travels as a Serializable extra.
         */
        fun pickDocumentFileBuild(config: DocumentFilePickerConfig): Intent =
            Intent(activity, FilePickerActivity::class.java).putExtra(CONFIG, config)
    }
}
