/*
 * Copies the bytes behind a Uri into a folder of the app, naming the copy after the file; the
 * public call uses filesDir, the internal one any folder, and every failure ends as null.
 */
package com.yz.file.picker.utilities.extentions

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.yz.base.util.KLog
import java.io.File

/**
 * Copies the file behind [uri] into the app's own storage under its display name and returns the
 * copy's path, or null if it cannot be read.
 */
fun Context.copyFileToInternalStorage(uri: Uri): String? = copyFileToInternalStorage(uri, filesDir)

internal fun Context.copyFileToInternalStorage(uri: Uri, dir: File): String? {
    return try {
        var name: String? = null
        // Only content Uris have a display name to query; file Uris go on to the path.
        if (uri.scheme == "content") {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) name = it.getString(0)
            }
        }
        // Name order: display name, then the last path part after its last '/', e.g.
        // "primary:Download/a.pdf" gives "a.pdf", then the current time in milliseconds.
        val fileName = (name ?: uri.lastPathSegment?.substringAfterLast('/'))
            ?.takeIf { it.isNotBlank() } ?: System.currentTimeMillis().toString()
        // A copy of the same name is overwritten.
        val target = File(dir, fileName)
        // A provider that gives no stream yields null before the target file is created.
        val input = contentResolver.openInputStream(uri) ?: return null
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        target.absolutePath
    } catch (e: Exception) {
        KLog.eLog(e)
        null
    }
}
