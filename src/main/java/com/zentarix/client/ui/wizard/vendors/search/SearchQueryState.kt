/*
 * Parcelable holder for a search query and an optional prefix; both are written and read back as
 * strings in the same order.
 */
package com.zentarix.client.ui.wizard.vendors.search

import android.os.Parcel
import android.os.Parcelable

data class SearchQueryState(val query: String, val prefix: String?) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(query)
        out.writeString(prefix)
    }

    companion object CREATOR : Parcelable.Creator<SearchQueryState> {
        /**
         * Query is read first and must be non-null; prefix may be null.
         */
        override fun createFromParcel(parcel: Parcel): SearchQueryState =
                SearchQueryState(parcel.readString()!!, parcel.readString())

        override fun newArray(size: Int): Array<SearchQueryState?> = arrayOfNulls(size)
    }
}
