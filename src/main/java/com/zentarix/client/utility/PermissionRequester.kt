/*
 * Wraps one runtime permission request: it checks whether the permission is held, optionally shows
 * a rationale dialog, asks the system, and on the forwarded result either runs the stored success
 * callback or, on denial, offers to open the app's settings screen. The success and cancel
 * callbacks are stored by checkAndRequestWithCancel and read later from dialog buttons and
 * onRequestPermissionsResult, so the same instance must receive the result. The companion maps
 * fixed request codes to configured instances and opens the system app-details screen.
 */
package com.zentarix.client.utility

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import app.interop.hasPermission
import com.zentarix.client.utility.PlaceholderStrings.getString
import com.extcam.cameraviewer.R
import java.security.InvalidParameterException

/**
 * requestCode and permission identify which system results belong to this instance; rationaleResId
 * is the message shown in both dialogs, and showRationale decides whether a rationale dialog comes
 * before the system prompt.
 */
class PermissionRequester(
    val requestCode: Int,
    val permission: String,
    private val rationaleResId: Int,
    private val showRationale: Boolean
) {

    /**
     * Optional; null means the Cancel buttons only dismiss their dialog.
     */
    private var onCancel: Runnable? = null

    private fun showSettingsDialog(activity: Activity) {
        // A zero message id, as used for code 119, means no settings dialog at all after a denial.
        if (activity.isFinishing || rationaleResId == 0) {
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(
                listOf(
                    getString(rationaleResId, activity),
                    getString(R.string.request_permission_show_settings_hint, activity)
                ).joinToString(separator = " ")
            )
            .setPositiveButton(R.string.request_permission_show_settings_button) { dialog, _ ->
                dialog.dismiss()
                openAppSettings(activity)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                onCancel?.run()
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Stays uninitialised until a request is actually made for a missing permission, so a granted
     * result must follow checkAndRequest on this same instance.
     */
    private lateinit var onSuccess: Runnable

    private fun showRationaleDialog(activity: Activity) {
        if (activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(getString(rationaleResId, activity))
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // OK goes straight to the system prompt; the rationale is not shown again in this
                // call.
                requestPermission(activity)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                onCancel?.run()
                dialog.dismiss()
            }
            .show()
    }

    private fun requestPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for other codes, or arrays without this permission (indexOf gives -1), are
        // ignored; for example code 115 with [CAMERA] and [GRANTED] gives index 0 and runs
        // onSuccess.
        val i = permissions.indexOf(permission)
        if (requestCode != this.requestCode || i == -1) {
            return
        }
        val result = grantResults[i]
        when (result) {
            // A denial leads to the settings dialog rather than a repeat request; result values
            // other than these two do nothing.
            PackageManager.PERMISSION_DENIED -> showSettingsDialog(activity)
            PackageManager.PERMISSION_GRANTED -> onSuccess.run()
        }
    }

    fun checkAndRequest(activity: Activity, onSuccess: Runnable) {
        checkAndRequestWithCancel(activity, onSuccess, null)
    }

    fun checkAndRequestWithCancel(
        activity: Activity,
        onSuccess: Runnable,
        onCancel: Runnable?
    ) {
        // When already granted, onSuccess runs at once and neither callback is stored.
        if (activity.hasPermission(permission)) {
            onSuccess.run()
        } else {
            this.onSuccess = onSuccess
            this.onCancel = onCancel
            if (showRationale) {
                showRationaleDialog(activity)
            } else {
                requestPermission(activity)
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromRequestCode(requestCode: Int): PermissionRequester {
            // Each call builds a new instance and unknown codes throw InvalidParameterException;
            // codes 111, 112 and 113 all ask for WRITE_EXTERNAL_STORAGE, and 111 and 113 also
            // share the same message.
            return when (requestCode) {
                110 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.RECORD_AUDIO,
                    R.string.request_permission_microphone_ptt,
                    false
                )
                115 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.CAMERA,
                    R.string.request_permission_camera,
                    false
                )
                111 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.request_permission_memory_snapshot,
                    false
                )
                112 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.request_permission_memory_movie,
                    false
                )
                113 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.request_permission_memory_snapshot,
                    false
                )
                114 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.GET_ACCOUNTS,
                    R.string.request_permission_accounts,
                    true
                )
                // Code 116 asks for coarse location below Android Q (API 29) and fine location
                // from Q on.
                116 -> PermissionRequester(
                    requestCode,
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Manifest.permission.ACCESS_COARSE_LOCATION else Manifest.permission.ACCESS_FINE_LOCATION,
                    R.string.request_permission_wifi,
                    false
                )
                117 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.READ_PHONE_STATE,
                    R.string.request_permission_phone_state,
                    true
                )
                118 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.READ_CONTACTS,
                    R.string.phone_sharing_contacts_permission_request,
                    true
                )
                119 -> PermissionRequester(
                    requestCode,
                    Manifest.permission.CAMERA,
                    0,
                    false
                )
                else -> throw InvalidParameterException("Unknown permission code: $requestCode")
            }
        }

        fun openAppSettings(context: Context) {
            with(Intent()) {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package URI makes the settings screen open on this app's own detail page.
                data = Uri.fromParts("package", context.applicationContext.packageName, null)
                addCategory(Intent.CATEGORY_DEFAULT)
                // NEW_TASK lets a non-activity context start the settings screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }
    }

}
