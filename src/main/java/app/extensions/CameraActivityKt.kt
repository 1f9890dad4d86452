/*
 * Opens a web page for a camera through ACTION_VIEW. When service is inactive for billing reasons
 * it opens the payment page; otherwise it opens the tariff page tagged with the camera-configure
 * source.
 */
@file:JvmName("CameraActivityKt")

package app.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zentarix.client.utility.WebUrlBuilder
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.isServiceInactiveByBillingReason
import camera.CameraId

fun Activity.openCameraSettings(camera: Camera, appVersion: String) {
    val url = if (camera.isServiceInactiveByBillingReason) {
        WebUrlBuilder.getPayUrl(this, appVersion)
    } else {
        WebUrlBuilder.getTariffUrl(
            this,
            WebUrlBuilder.UrlSourceEvent.CameraConfigure,
            camera.serverId,
            CameraId.fromId(camera.id).value.toString(),
            appVersion
        )
    }
    // This throws ActivityNotFoundException if no app handles the URL.
    this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
