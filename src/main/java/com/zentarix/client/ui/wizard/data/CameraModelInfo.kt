/*
 * Describes the camera model chosen in the wizard and parcels it by hand. writeToParcel writes the
 * fields in a fixed order, and ParcelCreator reads them back in that same order, so the two must
 * change together. Enums travel as their names, and the nullable LED color is preceded by a 0/1
 * presence flag.
 */
package com.zentarix.client.ui.wizard.data

import android.os.Parcel
import android.os.Parcelable
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import com.zentarix.sdk.network.data.v4.LedColor

data class CameraModelInfo(
    val vendorId: String?,
    /** Camera vendor name, e.g.: TP-Link */
    val vendorName: String,
    val modelId: String?,
    /** Camera model name, e.g.: Tapo C210 */
    val modelAlias: String,
    /** Scanning LED color, may be null. */
    val scanningLedColor: LedColor?,
    val formFactor: CameraFormFactor = CameraFormFactor.HOME,
    val is5ghzWifiAvailable: Boolean = false,
) : Parcelable {

    /**
     * Joins vendor and alias with a space, so "TP-Link" and "Tapo C210" give "TP-Link Tapo C210";
     * an empty vendor gives the alias alone.
     */
    val displayName: String
        get() = if (vendorName.isNotEmpty()) {
            "$vendorName $modelAlias"
        } else {
            modelAlias
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vendorId)
        dest.writeString(vendorName)
        dest.writeString(modelId)
        dest.writeString(modelAlias)
        // This presence flag tells createFromParcel whether a color name follows; 0 means no
        // string was written.
        if (scanningLedColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(scanningLedColor.name)
        }
        dest.writeString(formFactor.name)
        dest.writeInt(if (is5ghzWifiAvailable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraModelInfo> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<CameraModelInfo> {
        override fun createFromParcel(source: Parcel): CameraModelInfo {
            // Reads in write order. The vendorName and modelAlias reads are asserted non-null, and
            // valueOf throws IllegalArgumentException for a name that is not in the enum.
            return CameraModelInfo(
                source.readString(),
                source.readString()!!,
                source.readString(),
                source.readString()!!,
                if (source.readInt() != 0) LedColor.valueOf(source.readString()!!) else null,
                CameraFormFactor.valueOf(source.readString()!!),
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CameraModelInfo?> {
            return arrayOfNulls(size)
        }
    }
}
