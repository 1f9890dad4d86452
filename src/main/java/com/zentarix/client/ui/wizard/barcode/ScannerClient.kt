/*
 * Answers whether the app holds the CAMERA runtime permission, checked again on every call.
 */
package com.zentarix.client.ui.wizard.barcode

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * What the sticker scanner needs from the device: the camera, and the permission to use it.
 */
class ScannerClient(context: Context) {

    /**
     * Keeps only the application context, so holding this client doesn't keep an activity alive.
     */
    private val appContext = context.applicationContext

    fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
