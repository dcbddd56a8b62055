/*
 * Runs the app-update download as a started service driven by EventBus events. enqueueWork stores
 * a DownloadApkBuilder in the companion and starts the service. onCreate registers for events and
 * opens the update screen. Event 146 opens a permission dialog, and event 147 with a true payload
 * downloads the APK with OkHttp into the external cache dir, reporting progress (148) and then
 * success (149) or failure (150). After a successful download it launches the package installer.
 * Any other event type stops the service, and onDestroy clears the shared builder, cancels the
 * running call and unregisters.
 */
package com.yz.update.ui

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.FileProvider
import com.yz.base.ContextHolder
import com.yz.base.util.dLog
import com.yz.base.util.dateToTime
import com.yz.base.util.eLog
import com.yz.base.util.getResString
import com.yz.net.HttpRequest
import com.yz.update.DownloadApkBuilder
import com.yz.update.UpDateUtils
import com.yz.update.UpdateEvent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 显示更新界面与下载apk
 */

internal class UpdateVersionService : Service() {

    /**
     * Comes from ContextHolder rather than the service itself, so intents and file paths use the
     * application context.
     */
    private val context = ContextHolder.applicationContext
    /**
     * Reset to false at the start of each download; set to true on the main thread once the whole
     * body is written.
     */
    private var isDownloadSuccess = false
    /**
     * Set only in onDownloadFailed's posted block; together with isDownloadSuccess it blocks
     * progress updates after an outcome.
     */
    private var isFailed = false
    private var currentProgress = 0
    /**
     * True only when onCreate found a builder; posted main-thread blocks check it so no screen
     * opens after onDestroy.
     */
    private var isServiceAlive = false
    /**
     * Kept so onDestroy can cancel the in-flight request.
     */
    private var downloadCall: Call? = null

    override fun onCreate() {
        super.onCreate()

        // Registration happens before the builder check, so a service created without a builder
        // still gets events, and an unrelated event stops it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        // Without a builder the service stays registered but shows no UI and isServiceAlive stays
        // false.
        if (builder == null) {
            return
        }

        isServiceAlive = true

        GlobalScope.launch(Dispatchers.Main) {
            val intent = Intent(context, UpdateUIActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // builder lives in the companion and is shared, so a later download needs enqueueWork
        // again.
        builder = null
        isServiceAlive = false

        // Only this service's download is cancelled; other calls share the client.
        downloadCall?.cancel()

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * 下载失败
     */

    private fun onDownloadFailed(e: Exception) {
        e.eLog()
        // OkHttp callbacks run on background threads; posting to the main looper keeps the flag
        // writes on the same thread as event handling.
        HANDLER.post {
            if (!isServiceAlive) {
                return@post
            }

            // 150: 下载失败
            UpDateUtils.sendEventBus(150)

            val intent = Intent(context, UpdateDownloadFailedActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)

            isDownloadSuccess = false
            isFailed = true
        }
    }

    /**
     * 处理权限请求与权限结果事件
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(updateEvent: UpdateEvent<Any>) {
        // 146: 请求权限, 147: 权限结果
        if (updateEvent.updateEventType == 146) {
            val intent = Intent(context, UpdatePermissionDialogActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else if (updateEvent.updateEventType == 147) {
            val isGrant = updateEvent.data
            // A null or false payload counts as refusal and ends the service.
            if (isGrant == null || !(isGrant as Boolean)) {
                //没有权限
                stopSelf()
                return
            }

            // externalCacheDir can be null when external storage is unavailable; filePath then
            // becomes empty and the path starts at "/".
            val downloadPathDir = context.externalCacheDir

            if (downloadPathDir != null && downloadPathDir.exists()) {
                downloadPathDir.mkdirs()
            }

            val filePath = if (downloadPathDir == null) {
                ""
            } else {
                downloadPathDir.absolutePath
            }

            // The resource string is formatted with the current time as yyyyMMddHHmm, so names
            // change each minute and a retry within the same minute reuses the name.
            val fileName = getResString(
                com.yz.update.R.string.lib_update_download_apkname,
                dateToTime("yyyyMMddHHmm", Date())
            )
            val downloadPath = "$filePath/$fileName"

            "downloadPath=$downloadPath".dLog()

            //删除已存在的文件
            try {
                File(downloadPath).delete()
            } catch (e: Exception) {
                e.eLog()
            }

            try {
                File(downloadPath, fileName).delete()
            } catch (e: Exception) {
                e.eLog()
            }

            // Read after the permission result, so a builder cleared by onDestroy ends here.
            val downloadUrl = builder?.downloadUrl

            // An empty URL returns without stopping the service or showing a failure.
            if (downloadUrl.isNullOrEmpty()) {
                return
            }

            // Posted, so the downloading screen opens after this handler returns, while the
            // request below is already queued.
            HANDLER.post {
                ("start download apk downloadUrl=" + downloadUrl).dLog()

                isDownloadSuccess = false
                isFailed = false

                val intent = Intent(context, UpdateDownloadingActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }

            //创建文件
            val file = File(filePath)
            if (!file.exists()) {
                file.mkdirs()
            }

            val apkFile = File(filePath, fileName)
            if (!apkFile.exists()) {
                apkFile.createNewFile()
            }

            // Uses the client shared through HttpRequest; only this call is kept for cancellation.
            val call = HttpRequest.request.okHttpClient.newCall(
                Request.Builder()
                    .url(downloadUrl)
                    .build()
            )
            downloadCall = call

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    onDownloadFailed(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    var inputSteam: InputStream? = null
                    var outputStream: FileOutputStream? = null

                    try {
                        // A non-2xx status becomes an IOException and takes the failure path in
                        // the catch below.
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                        // A missing body returns quietly; the finally block still closes the
                        // response.
                        val contentResponseBody =
                            response.body ?: return

                        inputSteam = contentResponseBody.byteStream()
                        outputStream = FileOutputStream(apkFile)

                        val buffer = ByteArray(2048)
                        var sum = 0L
                        var len = inputSteam.read(buffer)

                        // The length the server reports, used as the divisor for percentages.
                        val total = contentResponseBody.contentLength()

                        while (len != -1) {
                            outputStream.write(buffer, 0, len)
                            sum += len

                            // Example: total 4096000 and sum 2048000 gives 50.
                            val progress = (sum.toDouble() / total * 100).toInt()
                            // 148: 下载进度
                            EventBus.getDefault().post(UpdateEvent(progress, 148))

                            // currentProgress advances only on jumps of more than one point: from
                            // 10, a progress of 11 is skipped and 12 is stored.
                            if (isServiceAlive
                                && progress - currentProgress > 1
                                && !isDownloadSuccess
                                && !isFailed
                            ) {
                                currentProgress = progress
                            }

                            "progress=$progress".dLog()

                            len = inputSteam.read(buffer)
                        }

                        outputStream.flush()

                        HANDLER.post {
                            if (!isServiceAlive) {
                                return@post
                            }

                            isDownloadSuccess = true
                            // 149: 下载成功
                            UpDateUtils.sendEventBus(149)

                            // When a force-update listener exists it is told first and all
                            // missions are cancelled before the installer opens.
                            if (builder?.forceUpdateListener != null) {
                                builder?.forceUpdateListener?.onShouldForceUpdate()

                                UpDateUtils.cancelAllMission()
                            }

                            val intent = Intent()
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.action = Intent.ACTION_VIEW
                            val data: Uri

                            // From API 24, file URIs given to other apps throw, so a FileProvider
                            // content URI is used; the authority must match a provider declared in
                            // the manifest.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                data = FileProvider.getUriForFile(
                                    context,
                                    "${context.packageName}.versionProvider",
                                    apkFile
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            } else {
                                data = Uri.fromFile(apkFile)
                            }

                            val contentType = "application/vnd.android.package-archive"
                            intent.setDataAndType(data, contentType)

                            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK,
                            // which is added above.
                            context.startActivity(intent)

                            UpDateUtils.cancelAllMission()
                        }
                    } catch (e: Exception) {
                        // Covers HTTP errors, stream failures and cancellation from onDestroy;
                        // after onDestroy, onDownloadFailed's isServiceAlive check skips the
                        // failure screen.
                        onDownloadFailed(e)
                    } finally {
                        try {
                            // Close errors are ignored so that one failure does not hide the other
                            // closes.
                            inputSteam?.close()
                        } catch (e: IOException) {
                        }

                        try {
                            outputStream?.close()
                        } catch (e: IOException) {
                        }

                        try {
                            // Closing the response releases its connection back to the shared
                            // client.
                            response.close()
                        } catch (e: Exception) {
                            e.eLog()
                        }
                    }
                }
            })
        } else if (updateEvent.updateEventType !in 148..150) {
            // 148-150 are this service's own progress, success and failure reports.
            stopSelf()
        }
    }

    companion object {
        /**
         * Bound to the main looper and shared by all instances and by enqueueWork.
         */
        private val HANDLER = Handler(Looper.getMainLooper())
        var builder: DownloadApkBuilder? = null

        fun enqueueWork(downloadApkBuilder: DownloadApkBuilder) {
            // The builder is assigned inside the delayed block, so it is set before startService
            // and onCreate sees it.
            HANDLER.postDelayed({
                Companion.builder = downloadApkBuilder
                ContextHolder.currentActivity.startService(
                    Intent(ContextHolder.currentActivity, UpdateVersionService::class.java)
                )
            }, 100)
        }
    }
}
