package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Enumeration of possible exported record statuses.
 *
 * @param value A serialized value
 */
enum class ExportedRecordStatus(val value: String) {
    /**
     * Record export process has been not yet started
     */
    @SerializedName("in_queue")
    IN_QUEUE("in_queue"),

    /**
     * Record export process is still in progress
     */
    @SerializedName("in_progress")
    IN_PROGRESS("in_progress"),

    /**
     * Record export process is finished and record is ready
     */
    @SerializedName("ready")
    READY("ready"),

    /**
     * Record export failed or its status is unknown
     */
    @SerializedName("error/unknown")
    ERROR_OR_UNKNOWN("error/unknown")
}
