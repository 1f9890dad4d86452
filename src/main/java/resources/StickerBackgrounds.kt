/*
 * Looks up the drawable for each wired connection step. The when covers every WiredConnectionStep
 * without an else, so adding a step fails to compile here until it gets a picture. The formFactor
 * parameter never changes the result.
 */
package resources

import androidx.annotation.DrawableRes
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.methods.wired.WiredConnectionStep
import com.zentarix.sdk.network.data.v4.CameraFormFactor

/**
 * The picture of a wired connection step: the cable scheme while the cable is plugged in, the
 * power sign while the power is switched, and the camera's Ethernet port otherwise. The pictures
 * are the same for every form factor.
 */
@DrawableRes
fun getStickerBackgroundFor(formFactor: CameraFormFactor, step: WiredConnectionStep): Int = when (step) {
    WiredConnectionStep.CONNECT_ETHERNET -> R.drawable.ic_camera_ethernet_connecting_scheme
    WiredConnectionStep.TURN_OFF_POWER, WiredConnectionStep.TURN_ON_POWER -> R.drawable.vector_ic_power_large
    WiredConnectionStep.CONNECTING -> R.drawable.ic_camera_ethernet_port
}
