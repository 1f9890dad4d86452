/*
 * Keeps one boolean per camera, keyed by the camera name itself, saying whether stream sound stays
 * on in the background; unknown cameras read false.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.cache.CacheBase

class CamerasLocalCache(context: Context) : CacheBase(context,
    "IS_CAMERA_STREAM_SOUND_IN_BG") {
    fun isBackgroundSoundEnabled(cameraName: String): Boolean =
        preferences.getBoolean(cameraName, false)

    fun setBackgroundSoundEnabled(cameraName: String, isSoundEnabled: Boolean) =
        preferences.edit(commit = true) {
            putBoolean(cameraName, isSoundEnabled)
        }
}
