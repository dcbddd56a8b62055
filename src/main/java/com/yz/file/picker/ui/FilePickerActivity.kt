/*
 * Hands a pick to the system picker and turns its answer into this activity's result. onCreate
 * reads the config and opens the chooser once; onActivityResult gathers the Uris, caps their
 * number, copies each into the cache folder and always finishes.
 */
package com.yz.file.picker.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.yz.base.util.KLog
import com.yz.file.picker.models.DocumentFilePickerConfig
import com.yz.file.picker.utilities.extentions.copyFileToInternalStorage
import java.io.File

/**
 * Opens the system document picker for the configured types and answers with the picked file:
 * its Uri as data, a readable copy's path as [FilePicker.FILE_PATH] (and, when several were allowed
 * and picked, all their paths as [FILE_PATHS]). Cancelled or failed picks answer RESULT_CANCELED.
 */
class FilePickerActivity : Activity() {

    /**
     * Set in onCreate, which also runs again after recreation, before onActivityResult reads it.
     */
    private lateinit var config: DocumentFilePickerConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = intent.getSerializableExtra(FilePicker.CONFIG) as? DocumentFilePickerConfig ?: DocumentFilePickerConfig()
        // After recreation the open picker still answers this activity, so it is not opened a
        // second time.
        if (savedInstanceState == null) {
            val mimeTypes = config.mimeTypes.orEmpty()
            val pick = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
                if (mimeTypes.size > 1) putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.allowMultiple == true)
            }
            try {
                // With no app to handle the pick, the catch answers RESULT_CANCELED at once.
                startActivityForResult(Intent.createChooser(pick, config.title), REQUEST_PICK)
            } catch (e: Exception) {
                KLog.eLog(e)
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        val uris = mutableListOf<Uri>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        // Several picks arrive in clipData; the single data Uri is used only when clipData gave
        // none.
        if (uris.isEmpty()) data?.data?.let { uris.add(it) }
        val max = config.maxFiles ?: 1
        // allowMultiple with maxFiles 3 and five picks keeps the first 3; maxFiles null or below
        // 1, or no allowMultiple, keeps 1.
        val picked = uris.take(if (config.allowMultiple == true && max > 0) max else 1)
        // Files that fail to copy are left out.
        val paths = picked.mapNotNull { copyFileToInternalStorage(it, cacheDir) }
        if (resultCode != RESULT_OK || picked.isEmpty() || paths.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            val result = Intent()
                .setData(picked[0])
                .putExtra(FilePicker.FILE_PATH, paths[0])
                .putStringArrayListExtra(FILE_PATHS, ArrayList(paths))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setResult(RESULT_OK, result)
        }
        finish()
    }

    companion object {
        const val FILE_PATHS = "FILE_PATHS"
        private const val REQUEST_PICK = 1
    }
}
