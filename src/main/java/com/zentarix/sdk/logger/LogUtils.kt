/*
 * Detects Robolectric through Build.FINGERPRINT. reportError prints to stdout under Robolectric
 * and sends to Logcat on any other platform.
 */
package com.zentarix.sdk.logger

import android.annotation.SuppressLint
import android.os.Build
import android.util.Log

fun currentPlatform(): LogPlatform {
    if ("robolectric" == Build.FINGERPRINT) {
        return LogPlatform.ROBOELECTRIC
    }

    return LogPlatform.ANDROID
}

@SuppressLint("LogNotTimber")
fun reportError(e: Exception) {
    if (currentPlatform() == LogPlatform.ROBOELECTRIC) {
        e.printStackTrace()
    } else {
        Log.e("LogFileWriter", "error during writing to log file", e)
    }
}
