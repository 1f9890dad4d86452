/*
 * Parcelable pair of source type and id, built through the camera or server factories;
 * writeToParcel and the private parcel constructor must keep type then id in the same order.
 */
package com.zentarix.sdk.network.data.v4

import android.os.Parcel
import android.os.Parcelable

data class EventSource(val type: String, val id: String) : Parcelable {
    /**
     * A null parcel writes nothing.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(type)
        parcel?.writeString(id)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val SOURCE_TYPE_CAMERA: String = "camera"
        const val SOURCE_TYPE_SERVER: String = "server"

        @JvmField
        val CREATOR = object : Parcelable.Creator<EventSource> {
            override fun createFromParcel(parcel: Parcel): EventSource {
                return EventSource(parcel)
            }

            override fun newArray(size: Int): Array<EventSource?> {
                return arrayOfNulls(size)
            }
        }

        fun camera(value: String): EventSource = EventSource(SOURCE_TYPE_CAMERA, value)

        fun server(value: String): EventSource = EventSource(SOURCE_TYPE_SERVER, value)
    }

    /**
     * Reads back in write order; the !! throws if either string is null.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)
}
