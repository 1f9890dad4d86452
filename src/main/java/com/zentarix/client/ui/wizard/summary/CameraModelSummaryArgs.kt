/*
 * Carries the model summary screen's three optional arguments, written by toBundle and read by
 * fromBundle under the same keys. A missing key reads back as null, matching the defaults.
 */
package com.zentarix.client.ui.wizard.summary

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType

/** Arguments of cameraModelSummaryScreen (device_connection_wizard.xml), as Safe Args would make them. */
data class CameraModelSummaryArgs(
    val wirelessConnectionType: WirelessCameraConnectionType? = null,
    val wiredConnectionType: WiredCameraConnectionType? = null,
    val wiredCameraModel: String? = null,
) : NavArgs {
    fun toBundle(): Bundle = bundleOf(
        "wirelessConnectionType" to wirelessConnectionType,
        "wiredConnectionType" to wiredConnectionType,
        "wiredCameraModel" to wiredCameraModel,
    )

    companion object {
        // @JvmStatic gives fromBundle a static form, which Navigation's navArgs looks up by
        // reflection. The two connection types are read back as Parcelables, so the round trip
        // holds only while they stay Parcelable.
        @JvmStatic
        fun fromBundle(bundle: Bundle): CameraModelSummaryArgs = CameraModelSummaryArgs(
            BundleCompat.getParcelable(bundle, "wirelessConnectionType", WirelessCameraConnectionType::class.java),
            BundleCompat.getParcelable(bundle, "wiredConnectionType", WiredCameraConnectionType::class.java),
            bundle.getString("wiredCameraModel"),
        )
    }
}
