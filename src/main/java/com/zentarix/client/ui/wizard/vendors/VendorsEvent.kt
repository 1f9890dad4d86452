/*
 * The object events carry no data and are single instances. The data events compare by value.
 */
package com.zentarix.client.ui.wizard.vendors

import android.net.Uri

/** What the vendors screen asks its fragment to do. */
sealed interface VendorsEvent {
    /** A vendor was picked: choose how to connect its camera. */
    data class VendorSelected(val vendorId: String, val deviceType: String?, val name: String) : VendorsEvent

    /** Go on to scan the camera's sticker. */
    object Next : VendorsEvent

    /** Leave the list and enter the camera's serial number by hand. */
    object Close : VendorsEvent

    data class OpenUrl(val uri: Uri) : VendorsEvent
}
