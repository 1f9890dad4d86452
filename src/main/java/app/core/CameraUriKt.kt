/*
 * Reads a layout item's camera URI, giving null when reading it throws URISyntaxException.
 */
@file:JvmName("CameraUriKt")

package app.core

import com.zentarix.sdk.network.data.v5.CameraLayoutItem
import com.zentarix.sdk.network.data.v5.CameraUri

import java.net.URISyntaxException

fun CameraLayoutItem.safeCameraUri(): CameraUri? = try {
    cameraUri
} catch (e: URISyntaxException) {
    null
}
