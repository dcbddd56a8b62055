/*
 * Progress screen of the update download. It builds a dialog with a horizontal bar and a percent
 * label, then takes UpdateEvent posts on the main thread, moving the bar on 148 and closing on 149
 * or 150. Whether it can be dismissed depends on the force-update listener read from
 * UpdateVersionService.builder when the dialog is built.
 */
package com.yz.update.ui

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.yz.update.UpdateEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 下载进度框：跟随 148 进度事件，下载成功(149)或失败(150)后关闭；非强制更新时可转到后台下载
 */
class UpdateDownloadingActivity : UpdateBaseActivity() {
    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        showDefaultDialog()
    }

    override fun showDefaultDialog() {
        // 24 dp in pixels, for example 48 px at density 2.0; the top gets half of it.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val bar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        val text = TextView(this).apply { text = "0%" }
        progressBar = bar
        progressText = text
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
            addView(bar)
            addView(text)
        }
        // Read once when the dialog is built, so a listener set later does not change it.
        val force = UpdateVersionService.builder?.forceUpdateListener != null
        dialog = AlertDialog.Builder(this)
            .setTitle("正在下载")
            .setView(content)
            .setCancelable(!force)
            .apply {
                // Without these, a forced download offers no way out except waiting.
                if (!force) {
                    setNegativeButton("后台下载") { _, _ -> finish() }
                    setOnCancelListener { finish() }
                }
            }
            .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun receiveEvent(updateEvent: UpdateEvent<*>) {
        when (updateEvent.updateEventType) {
            148 -> {
                // Non-Int data becomes 0 and values are clamped to 0..100, so 130 shows 100% and
                // null shows 0%.
                val progress = (updateEvent.data as? Int ?: 0).coerceIn(0, 100)
                progressBar?.progress = progress
                progressText?.text = "$progress%"
            }
            // Both outcomes end this screen, and codes 146 and 147 are ignored.
            149, 150 -> finish()
        }
    }
}
