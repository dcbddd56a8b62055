/*
 * Drives the app-update flow under Robolectric by passing a version answer straight to
 * InspectUpDateCallback.onSuccess and then following what it starts. Each step reads the next
 * started service or activity from the shadow application, builds that component by hand, idles
 * the main looper so posted work runs, and clicks the AlertDialog it shows. A user-started check
 * (type 2) is judged only by its toast. A type 1 check is followed through the update screen,
 * either to a declined dialog or, once confirmed, to a download. Robolectric removes each started
 * intent as it is read, so the steps must read them in start order.
 */
package com.yz.update

import android.app.Service
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.totomohiro.hnstudy.R
import com.yz.base.ContextHolder
import com.yz.net.bean.Result
import com.yz.net.bean.UpDateBean
import com.yz.update.ui.UpdateDownloadFailedActivity
import com.yz.update.ui.UpdatePermissionDialogActivity
import com.yz.update.ui.UpdateUIActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ContextHolder.setApplicationContext(app)
    }

    /**
     * Plain AppCompatActivity, set up and registered as the current activity; it is passed as the
     * screen that asked, and the decline tests check its isFinishing.
     */
    private fun caller() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .also { ContextHolder.setCurrentActivity(it) }

    private fun bean(version: String, force: String? = null, isBlack: String = "1") = UpDateBean(
        isBlack = isBlack, version = version, url = "https://cdn.eduapp.example/app.apk",
        updateTitle = "发现新版本", updateDescription = "修复问题", cancelBtn = "以后再说",
        confirmBtn = "立即更新", isForceUpdate = force
    )

    /** A user-started check (type 2) answers with a toast; the versions are compared part by part. */
    @Test
    fun versionsAreComparedPartByPart() {
        val activity = caller()
        fun check(current: String, server: String, isBlack: String = "1"): String? {
            // Cleared first, so the latest toast is this check's own, or null when it shows none.
            ShadowToast.reset()
            InspectUpDateCallback(current, 2, activity).onSuccess(Result(200, "ok", bean(server, isBlack = isBlack)))
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("当前不是最新版本", check("2.3.10", "2.4.0"))
        // The second part decides: 10 beats 9 as a number, though as text "2.9.3" sorts after
        // "2.10.0", so a plain string comparison would call the current version newer.
        assertEquals("当前不是最新版本", check("2.9.3", "2.10.0"))
        assertEquals("当前是最新版本", check("2.10.0", "2.9.3"))
        assertEquals("当前是最新版本", check("2.3.0", "2.3"))
        // a server that blacks the check out ("0" or blank) gets no answer at all
        assertNull(check("2.3.0", "9.0.0", isBlack = "0"))
    }

    /** Update dialog from a found version; declining it closes the asking screen only when forced. */
    private fun declineUpdate(force: String?): AppCompatActivity {
        val activity = caller()
        InspectUpDateCallback("2.3.0", 1, activity).onSuccess(Result(200, "ok", bean("2.4.0", force)))
        // Runs main-looper tasks due within the next 200 ms, so anything posted with up to that
        // delay has run before the started service is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Reading the intent consumes it; the service class is loaded from the intent's component
        // name, and only create (onCreate) is run on it.
        val serviceIntent = shadowOf(app).nextStartedService
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(
            Class.forName(serviceIntent.component!!.className) as Class<Service>, serviceIntent
        ).create()
        shadowOf(Looper.getMainLooper()).idle()
        val uiIntent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(UpdateUIActivity::class.java.name, uiIntent.component!!.className)
        val ui = Robolectric.buildActivity(UpdateUIActivity::class.java, uiIntent).setup()
        // The latest dialog Robolectric recorded, expected to be the update dialog shown during
        // the screen's setup, with the bean's cancelBtn text on its negative button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ui.get().isFinishing)
        assertEquals(serviceIntent.component, shadowOf(app).nextStoppedService.component)
        ui.destroy()
        service.destroy()
        return activity
    }

    @Test
    fun decliningAForcedUpdateClosesTheScreenThatAsked() {
        assertTrue(declineUpdate(force = "2").isFinishing)
    }

    @Test
    fun decliningAnOptionalUpdateLeavesTheScreenOpen() {
        assertFalse(declineUpdate(force = null).isFinishing)
    }

    /** Confirms an update to [apkUrl]: the permission screen starts the download. Gives the service and the update screen. */
    private fun confirmUpdate(apkUrl: String): Pair<ServiceController<Service>, ActivityController<UpdateUIActivity>> {
        // Registers a FileProvider under packageName + ".versionProvider" with the module's file
        // paths, so the APK's content URI can be built here; the installer intent is later checked
        // for this authority.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            authority = "${app.packageName}.versionProvider"
            name = "androidx.core.content.FileProvider"
            packageName = app.packageName
            applicationInfo = app.applicationInfo
            grantUriPermissions = true
            metaData = Bundle().apply { putInt("android.support.FILE_PROVIDER_PATHS", R.xml.lib_update_file_paths) }
        })
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val activity = caller()
        InspectUpDateCallback("2.3.0", 1, activity).onSuccess(
            Result(200, "ok", bean("2.4.0").apply { url = apkUrl })
        )
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val serviceIntent = shadowOf(app).nextStartedService
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(
            Class.forName(serviceIntent.component!!.className) as Class<Service>, serviceIntent
        ).create()
        shadowOf(Looper.getMainLooper()).idle()
        // Same steps as declineUpdate up to the dialog, whose positive button is clicked; the
        // permission screen started next is then set up, and that is expected to begin the
        // download.
        val ui = Robolectric.buildActivity(UpdateUIActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val permissionIntent = shadowOf(app).nextStartedActivity
        assertEquals(UpdatePermissionDialogActivity::class.java.name, permissionIntent.component!!.className)
        Robolectric.buildActivity(UpdatePermissionDialogActivity::class.java, permissionIntent).setup()
        return service to ui
    }

    /** The first screen started (within 5 s) that matches. */
    private fun awaitStarted(match: (Intent) -> Boolean): Intent? {
        var found: Intent? = null
        // Measured in real time, up to 5 s, because the download runs off the main thread; each
        // round idles the main looper so the work it posts can run.
        val end = System.currentTimeMillis() + 5000
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // generateSequence stops at the first null, so one round drains every queued start;
            // starts that do not match are consumed and lost, and null is returned on timeout.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)
            Thread.sleep(10)
        }
        return found
    }

    /** Confirming an update: permission screen, then the whole APK is downloaded and handed to the installer. */
    @Test
    fun confirmedUpdateDownloadsTheWholeApkAndOpensTheInstaller() {
        // Bytes cycle through 0..250; since 251 divides no power of two, a block at the wrong
        // offset shows up: byte 4096 holds 80, while byte 0 holds 0.
        val apk = ByteArray(100_000) { (it % 251).toByte() }
        val path = StandIn.start().also { StandIn.reset() }.store.putFile("app.apk", apk)
        val (service, ui) = confirmUpdate("https://service.eduapp.example/$path")

        val install = awaitStarted { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("${app.packageName}.versionProvider", install.data!!.authority)
        // The saved file is found in the external cache by the content URI's last segment and must
        // match every byte.
        val saved = java.io.File(app.externalCacheDir, install.data!!.lastPathSegment!!).readBytes()
        assertTrue(apk.contentEquals(saved))
        // its own progress reports must not have stopped the service mid-download
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        ui.destroy()
        service.destroy()
    }

    /** A download answered with an HTTP error shows the failure screen, not the installer. */
    @Test
    fun anApkMissingOnTheServerIsReportedAsAFailedDownload() {
        StandIn.start().also { StandIn.reset() }
        val (service, ui) = confirmUpdate("https://service.eduapp.example/upload/missing.apk")
        // Either outcome ends the wait, so a started installer fails the assertion at once instead
        // of waiting out the timeout.
        val next = awaitStarted { it.action == Intent.ACTION_VIEW || it.component?.className == UpdateDownloadFailedActivity::class.java.name }
        assertEquals(UpdateDownloadFailedActivity::class.java.name, next?.component?.className)
        ui.destroy()
        service.destroy()
    }
}
