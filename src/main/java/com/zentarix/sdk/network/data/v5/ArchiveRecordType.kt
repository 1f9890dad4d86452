package com.zentarix.sdk.network.data.v5

import b6.c_2

enum class ArchiveRecordType(value: Int) {

    @c_2("LocalOnly")
    LOCAL_ONLY(1),
    @c_2("CloudOnly")
    CLOUD_ONLY(2),
    @c_2("Both")
    BOTH(3);

    val value: Int

    init {
        this.value = value
    }

    companion object {

        private val map: Map<Int, ArchiveRecordType> =
            ArchiveRecordType.values().associateBy(ArchiveRecordType::value)

        /**
         * Null for any code other than 1, 2 or 3.
         */
        fun valueOf(type: Int): ArchiveRecordType? = map[type]

    }

}
