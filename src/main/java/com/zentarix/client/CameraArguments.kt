/*
 * Carries a camera id and an optional model id between navigation destinations, writing them to a
 * Bundle under fixed keys and reading them back.
 */
package com.zentarix.client

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** The camera a screen works on, as navigation arguments (cameraId, cameraModelId). */
data class CameraArguments(val cameraId: String, val cameraModelId: String?) : NavArgs {
    fun toBundle(): Bundle = bundleOf("cameraId" to cameraId, "cameraModelId" to cameraModelId)

    companion object {
        // A bundle without cameraId throws IllegalArgumentException; a missing cameraModelId stays
        // null.
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CameraArguments(
            requireNotNull(bundle.getString("cameraId")) { "cameraId argument missing" },
            bundle.getString("cameraModelId"),
        )
    }
}
