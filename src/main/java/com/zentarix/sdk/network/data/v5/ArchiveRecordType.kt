/*
 * Maps the integer record type codes 1 to 3 to enum constants through a lookup table built once
 * from all constants.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

enum class ArchiveRecordType(value: Int) {

    @SerializedName("LocalOnly")
    LOCAL_ONLY(1),
    @SerializedName("CloudOnly")
    CLOUD_ONLY(2),
    @SerializedName("Both")
    BOTH(3);

    val value: Int

    init {
        this.value = value
    }

    companion object {

        private val map: Map<Int, ArchiveRecordType> =
            ArchiveRecordType.values().associateBy(ArchiveRecordType::value)

        /**
         * An unknown code gives null rather than throwing.
         */
        fun valueOf(type: Int): ArchiveRecordType? = map[type]

    }

}
