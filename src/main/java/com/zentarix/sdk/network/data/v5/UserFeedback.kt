package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Data for sending user feedback email.
 *
 * @param senderEmail The user email.
 * @param receiverEmail The email of the recipient.
 * @param subject The message subject.
 */
data class UserFeedback(
    @SerializedName("receiver_email")
    val receiverEmail: String,
    @SerializedName("sender_email")
    val senderEmail: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("subject")
    val subject: String?
)
