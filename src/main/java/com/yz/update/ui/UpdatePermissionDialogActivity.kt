/*
 * A screen with no layout of its own that makes sure storage access is granted before an update
 * download. On API 30 and up it checks MANAGE_EXTERNAL_STORAGE, on older versions
 * WRITE_EXTERNAL_STORAGE. If the permission is already held, it posts a true UpdateEvent with code
 * 147 at once. Otherwise it asks for the permission and posts the answer from
 * onRequestPermissionsResult. Each post closes the screen.
 */
package com.yz.update.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.yz.base.util.BaseUtil
import com.yz.base.util.ToastUtil
import com.yz.update.R
import com.yz.update.UpdateEvent
import org.greenrobot.eventbus.EventBus

class UpdatePermissionDialogActivity : UpdateBaseActivity() {
    override fun showDefaultDialog() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(
                    getActivity(),
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The screen stays open until the answer reaches onRequestPermissionsResult.
                BaseUtil.requestStoragePermissions(this)
            }else{
                postEvent(true)
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                BaseUtil.requestStoragePermissions(this)
            }else{
                postEvent(true)
            }
        }
    }




    /**
     * The event is posted before finish, so subscribers learn the result even as this screen
     * closes.
     */
    private fun postEvent(result: Boolean) {
        EventBus.getDefault().post(UpdateEvent(result, 147))
        finish()
    }



    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Answers to any other request code are ignored and the screen stays open.
        if (requestCode == BaseUtil.STORAGE_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                postEvent(true)
            } else {
                // A denied or cancelled request still posts false, so the waiting subscriber hears
                // back either way.
                ToastUtil.showToast(getString(R.string.lib_update_write_permission_deny))
                postEvent(false)
            }
        }

    }



}
