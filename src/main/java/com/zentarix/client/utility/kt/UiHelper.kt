/*
 * Small UI helpers that Java can call as statics: a check whether event clips are on across the
 * user's owned cameras, a 300 ms vibration that picks its API by platform version, and
 * HTML-to-Spanned conversion with a white-text variant built on it.
 */
package com.zentarix.client.utility.kt

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.zentarix.client.model.getEventClipsState
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.model.data.AppUserRepository

object UiHelper {

    @JvmStatic
    fun isEventClipsEnabledForAll(appUserRepository: AppUserRepository, camerasProvider: CamerasProvider): Boolean {
        // Returns false when there is no user or the feature is unavailable. With no cameras the
        // user's own setting decides. Otherwise the result is true unless some owned camera
        // reports its clips state as exactly false, so a null state does not count against it.
        return appUserRepository.userOrNull?.let { user ->
            user.isEventClipsFeatureAvailable && camerasProvider.cameraMapErratic.let { cameraMap ->
                if (cameraMap.isEmpty()) {
                    user.isEventClipsEnabled
                } else {
                    cameraMap.filterValues { (server, camera) ->
                        server.isOwner && camera.getEventClipsState(user) == false
                    }.isEmpty()
                }
            }

        } ?: false
    }

    @JvmStatic
    fun vibrate(context: Context) {
        // Returns quietly when the vibrator service is missing.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return

        //vibrate for 300ms
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect exists only from API 26; older devices use the millisecond overload.
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(300)
        }
    }

    @JvmStatic
    fun fromHtml(htmlText: String): Spanned {
        return HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    @JvmStatic
    fun toColoredSpanned(htmlText: String): Spanned {
        // wraps the text in a white font tag
        val coloredText = "<font color=\"#ffffff\">$htmlText</font>"
        return fromHtml(coloredText)
    }

}
