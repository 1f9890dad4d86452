/*
 * Makes a PhoneNumberBrief usable as a ValidatorViewPromptItem that can travel in a Parcel, with
 * its number as the prompt text. writeToParcel and createFromParcel must keep the same field
 * order: id, then name, then number.
 */
package com.zentarix.client.simpleui.validatoredit.model

import android.os.Parcel
import android.os.Parcelable
import app.archive.PhoneNumberBrief
import com.zentarix.client.simpleui.validatoredit.ValidatorViewPromptItem

data class PhoneNumberBriefWrapper(val brief: PhoneNumberBrief) : ValidatorViewPromptItem {

    override val text: String = brief.number

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeLong(brief.id)
        parcel?.writeString(brief.name)
        parcel?.writeString(brief.number)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhoneNumberBriefWrapper> {
        override fun createFromParcel(parcel: Parcel?): PhoneNumberBriefWrapper {
            // A null parcel yields id -1 and an empty name and number instead of failing.
            val id: Long = parcel?.readLong() ?: -1L
            val name: String = parcel?.readString().orEmpty()
            val number: String = parcel?.readString().orEmpty()
            val brief = PhoneNumberBrief(id, name, number)
            return brief.wrap()
        }

        override fun newArray(size: Int): Array<PhoneNumberBriefWrapper?> {
            return arrayOfNulls(size)
        }

        /**
         * Used by createFromParcel and by adapters that import it to wrap plain briefs.
         */
        fun PhoneNumberBrief.wrap(): PhoneNumberBriefWrapper {
            return PhoneNumberBriefWrapper(brief = this)
        }
    }
}
