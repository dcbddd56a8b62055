/*
 * Runs the picker screen. onCreate reads the config, restores any remembered selection and starts
 * loadImages, which fills images on a background thread for the grid. Image taps go to
 * onImageClick, which either finishes at once in single mode or toggles the selected list. The
 * camera cell goes through takePhoto, the permission callback and onActivityResult. Every way out
 * ends in finishWith, which may crop a single image, stores the result for rememberSelected and
 * returns it. images, selected and remembered are changed only on the main thread.
 */
package com.yuyh.library.imgsel.ui

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.R
import com.yuyh.library.imgsel.adapter.easyadapter.recyclerview.EasyRVHolder
import com.yuyh.library.imgsel.config.ISListConfig
import com.yuyh.library.imgsel.utils.FileUtils
import java.io.File
import kotlin.math.min

/**
 * Lists the device's images (newest first, from MediaStore) in a grid, optionally with a first
 * cell that takes a photo. Several images (up to maxNum) are ticked and confirmed, or a single one
 * is taken on tap (and cropped when the config asks). The chosen paths are returned as the
 * ArrayList<String> extra "result".
 */
class ISListActivity : AppCompatActivity() {

    private lateinit var config: ISListConfig
    /**
     * All image paths, in MediaStore order. A grid position maps into this list after the camera
     * cell is subtracted.
     */
    private val images = ArrayList<String>()
    /**
     * Ticked paths in tap order. This order is what the check badges number.
     */
    private val selected = ArrayList<String>()
    private var tvConfirm: TextView? = null
    /**
     * The MediaStore row made for the pending photo. onActivityResult reads it, and deletes it
     * when no photo arrives.
     */
    private var photoUri: Uri? = null
    private val adapter = ImageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed extra gives the Builder defaults rather than failing.
        config = intent.getSerializableExtra("config") as? ISListConfig ?: ISListConfig.Builder().build()
        setContentView(R.layout.activity_is_list)
        findViewById<TextView>(R.id.tv_is_title).text = config.title
        findViewById<TextView>(R.id.tv_is_back).setOnClickListener { finish() }
        tvConfirm = findViewById(R.id.tv_is_confirm)
        tvConfirm?.visibility = if (config.multiSelect) android.view.View.VISIBLE else android.view.View.GONE
        tvConfirm?.setOnClickListener { if (selected.isNotEmpty()) finishWith(selected) }
        if (config.rememberSelected) {
            // Seeds the ticks with the paths that finishWith last returned.
            selected.addAll(remembered)
        }
        updateConfirm()
        val recyclerView = findViewById<RecyclerView>(R.id.rv_is_images)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
        loadImages()
    }

    private fun loadImages() {
        // The MediaStore query runs off the main thread. Its results are swapped into images on
        // the UI thread, so the adapter never sees a half-filled list.
        Thread {
            val paths = ArrayList<String>()
            try {
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.Media.DATA),
                    null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC"
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        // Null or empty paths are skipped, so every image cell has a file path.
                        cursor.getString(0)?.takeIf { it.isNotEmpty() }?.let { paths.add(it) }
                    }
                }
            } catch (e: Exception) {
                // without storage access the list stays empty
            }
            runOnUiThread {
                images.clear()
                images.addAll(paths)
                adapter.notifyDataSetChanged()
            }
        }.start()
    }

    private fun updateConfirm() {
        // Passes the selected count and maxNum, in that order, to the is_confirm string.
        tvConfirm?.text = getString(R.string.is_confirm, selected.size, config.maxNum)
    }

    private fun onImageClick(path: String) {
        if (!config.multiSelect) {
            finishWith(arrayListOf(path))
            return
        }
        // A second tap on a ticked image unticks it, even when the limit is reached.
        if (selected.contains(path)) {
            selected.remove(path)
        } else if (selected.size >= config.maxNum) {
            Toast.makeText(this, getString(R.string.is_max_num, config.maxNum), Toast.LENGTH_SHORT).show()
            // At the limit, a new image is refused with a toast and nothing is redrawn.
            return
        } else {
            selected.add(path)
        }
        updateConfirm()
        // The whole grid is rebound because unticking one image renumbers every badge after it.
        // With A, B and C ticked, dropping A makes B 1 and C 2.
        adapter.notifyDataSetChanged()
    }

    private fun takePhoto() {
        // In multi mode a photo counts toward the limit, since it is added to the selection on
        // return.
        if (config.multiSelect && selected.size >= config.maxNum) {
            Toast.makeText(this, getString(R.string.is_max_num, config.maxNum), Toast.LENGTH_SHORT).show()
            return
        }
        // Without CAMERA in the manifest, no request is made and the camera intent is sent
        // directly.
        if (declaresCameraPermission() &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            // takePhoto runs again from onRequestPermissionsResult once the user has answered.
            return
        }
        try {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            }
            // An empty MediaStore row is made first, so the camera app writes straight into it
            // through EXTRA_OUTPUT.
            photoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: Exception) {
            // A failed insert or a missing camera app ends here with a toast.
            Toast.makeText(this, R.string.is_camera_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /** A CAMERA permission in the manifest must be granted before the camera app may be started. */
    private fun declaresCameraPermission(): Boolean = try {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(Manifest.permission.CAMERA) == true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grant array counts as refused.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                Toast.makeText(this, R.string.is_camera_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAMERA) return
        // Without a pending row there is nothing to read or clean up.
        val uri = photoUri ?: return
        val path = if (resultCode == RESULT_OK) photoPath(uri) else null
        if (path == null) {
            // A cancelled or unreadable capture deletes the placeholder row, so no blank entry
            // stays in MediaStore.
            contentResolver.delete(uri, null, null)
            return
        }
        if (config.multiSelect) {
            // The new photo is appended to a copy of the ticks, and the screen finishes at once
            // instead of returning to the grid.
            finishWith(ArrayList(selected).apply { add(path) })
        } else {
            finishWith(arrayListOf(path))
        }
    }

    /** The taken photo's file: MediaStore's path for it, else a copy in the pictures folder. */
    private fun photoPath(uri: Uri): String? = try {
        var path: String? = null
        contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            // Only the first row is read. A null DATA column leaves path null and moves on to the
            // copy branch.
            if (it.moveToFirst()) path = it.getString(0)
        }
        // A path whose file is missing or zero-length also falls back to copying the stream into a
        // new file in the pictures folder.
        path?.takeIf { File(it).length() > 0 } ?: run {
            val file = File(FileUtils.createRootPath(), System.currentTimeMillis().toString() + ".jpg")
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            // An empty copy yields null, which makes onActivityResult delete the row.
            file.absolutePath.takeIf { file.length() > 0 }
        }
    } catch (e: Exception) {
        null
    }

    private fun finishWith(paths: ArrayList<String>) {
        // Cropping applies only to one image in single mode. If the image cannot be decoded, the
        // original path is returned.
        val result = if (!config.multiSelect && config.needCrop && paths.size == 1) {
            crop(paths[0])?.let { arrayListOf(it) } ?: paths
        } else {
            paths
        }
        // When rememberSelected is set, remembered is replaced rather than merged, so the next
        // open starts from exactly this result.
        if (config.rememberSelected) {
            remembered.clear()
            remembered.addAll(result)
        }
        setResult(RESULT_OK, Intent().putStringArrayListExtra("result", result))
        finish()
    }

    /**
     * Cuts the largest centred aspectX:aspectY part out of the image and scales it to
     * outputX x outputY; the JPEG goes to the cache folder. Null if the image cannot be read.
     */
    private fun crop(path: String): String? {
        val source = BitmapFactory.decodeFile(path) ?: return null
        val aspectX = config.aspectX.coerceAtLeast(1)
        val aspectY = config.aspectY.coerceAtLeast(1)
        // unit is the largest scale that fits both sides. A 1000 x 600 image at 4:3 gives min(250,
        // 200) = 200, so an 800 x 600 part is cut starting at x = 100, y = 0.
        val unit = min(source.width / aspectX, source.height / aspectY).coerceAtLeast(1)
        // The min covers images smaller than the aspect numbers. For a 2 x 2 image at 4:3, unit is
        // raised to 1 and the cut is 2 x 2.
        val width = min(unit * aspectX, source.width)
        val height = min(unit * aspectY, source.height)
        val cut = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        val scaled = Bitmap.createScaledBitmap(cut, config.outputX.coerceAtLeast(1), config.outputY.coerceAtLeast(1), true)
        val file = File(cacheDir, "crop_" + System.currentTimeMillis() + ".jpg")
        // The crop is written at JPEG quality 90 to a new cache file named by the current time.
        file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    private inner class ImageAdapter : RecyclerView.Adapter<EasyRVHolder>() {
        /**
         * This is 1 when the camera cell takes position 0, which shifts every image one position
         * down.
         */
        private val cameraOffset get() = if (config.needCamera) 1 else 0

        override fun getItemCount() = images.size + cameraOffset

        /**
         * The layout id doubles as the view type, so onCreateViewHolder inflates it directly.
         */
        override fun getItemViewType(position: Int) =
            if (position < cameraOffset) R.layout.item_is_camera else R.layout.item_is_image

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            EasyRVHolder(viewType, LayoutInflater.from(parent.context).inflate(viewType, parent, false))

        override fun onBindViewHolder(holder: EasyRVHolder, position: Int) {
            // The camera cell binds only its click; it has no image or badge.
            if (holder.layoutId == R.layout.item_is_camera) {
                holder.setOnItemViewClickListener { takePhoto() }
                return
            }
            // With the camera cell on, position 3 shows images[2].
            val path = images[position - cameraOffset]
            ISNav.getInstance().displayImage(this@ISListActivity, path, holder.getView<AppCompatImageView?>(R.id.iv_is_image))
            val index = selected.indexOf(path)
            // The badge shows the image's 1-based place in selected, or nothing when the image is
            // unticked. In single mode the badge is hidden.
            holder.setVisible(R.id.tv_is_check, config.multiSelect)
                .setText(R.id.tv_is_check, if (index >= 0) (index + 1).toString() else "")
                .getView<TextView?>(R.id.tv_is_check)
                ?.setBackgroundResource(if (index >= 0) R.drawable.is_check_selected else R.drawable.is_check_normal)
            holder.setOnItemViewClickListener { onImageClick(path) }
        }
    }

    /**
     * The companion's list outlasts each activity instance, which is how a selection carries into
     * the next open within the same process. The request codes are what the two result callbacks
     * match against.
     */
    companion object {
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_CAMERA_PERMISSION = 2

        /** The last result, selected again on the next open when rememberSelected is set. */
        private val remembered = ArrayList<String>()
    }
}
