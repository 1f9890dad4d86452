/*
 * Gson reads the status strings pending, finished and timed_out into these constants through
 * SerializedName.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Where an attachment token stands: not used yet, used by a camera, or expired.
 */
enum class AttachmentTokenStatus {
    @SerializedName("pending")
    PENDING,

    @SerializedName("finished")
    FINISHED,

    @SerializedName("timed_out")
    TIMED_OUT
}
