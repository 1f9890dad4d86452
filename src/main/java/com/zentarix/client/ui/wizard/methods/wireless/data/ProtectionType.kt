/*
 * Wireless protection kinds that travel in a Parcel as their constant name: writeToParcel writes
 * the name and the creator rebuilds the constant from it.
 */
package com.zentarix.client.ui.wizard.methods.wireless.data

import android.os.Parcel
import android.os.Parcelable

enum class ProtectionType : Parcelable {

    Open,
    Wep,
    Wpa2;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProtectionType> = ProtectionTypeCreator()
    }

    class ProtectionTypeCreator : Parcelable.Creator<ProtectionType> {

        override fun createFromParcel(parcel: Parcel): ProtectionType =
            ProtectionType.valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ProtectionType>(size)
    }
}
