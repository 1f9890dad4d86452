/*
 * Holds the wireless connection type, the QR-code singleton. It parcels the same way as the wired
 * types: one placeholder int is written, then discarded on read, and the creator returns the
 * shared instance.
 */
package com.zentarix.client.ui.wizard.data

import android.os.Parcel
import android.os.Parcelable

sealed interface WirelessCameraConnectionType : CameraConnectionType {

    /**
     * User scans a QR-code to find a camera
     */
    object QrCode : WirelessCameraConnectionType {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<QrCode> = QrCodeCreator()

        class QrCodeCreator : Parcelable.Creator<QrCode> {
            override fun createFromParcel(source: Parcel): QrCode {
                // Consumes the placeholder so later reads from the same parcel stay aligned.
                source.readInt()
                return QrCode
            }

            override fun newArray(size: Int): Array<QrCode?> {
                return arrayOfNulls(size)
            }

        }
    }
}
