/*
 * Holds the wired connection types: stateless singletons for serial-number and MAC-address lookup.
 * Each one writes a single placeholder int. Its creator reads that int back and returns the same
 * object, so identity checks in `when` branches still match after unparceling.
 */
package com.zentarix.client.ui.wizard.data

import android.os.Parcel
import android.os.Parcelable

sealed interface WiredCameraConnectionType : CameraConnectionType {

    /**
     * User enter a serial number to find a camera
     */
    object SerialNumber : WiredCameraConnectionType {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<SerialNumber> = SerialNumberCreator()

        class SerialNumberCreator : Parcelable.Creator<SerialNumber> {
            override fun createFromParcel(source: Parcel): SerialNumber {
                // Reads and discards the placeholder so the parcel position stays in step with
                // what writeToParcel wrote.
                source.readInt()
                return SerialNumber
            }

            override fun newArray(size: Int): Array<SerialNumber?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * User enters a MAC-address manually to find a camera
     */
    object MacAddress : WiredCameraConnectionType {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        class MacAddressCreator : Parcelable.Creator<MacAddress> {
            override fun createFromParcel(source: Parcel): MacAddress {
                source.readInt()
                return MacAddress
            }

            override fun newArray(size: Int): Array<MacAddress?> {
                return arrayOfNulls(size)
            }
        }

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<MacAddress> = MacAddressCreator()
    }
}
