package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * Data for sending user feedback email.
 *
 * @param senderEmail The user email.
 * @param receiverEmail The email of the recipient.
 * @param subject The message subject.
 */
data class UserFeedback(
    @c_2("receiver_email")
    val receiverEmail: String,
    @c_2("sender_email")
    val senderEmail: String?,
    @c_2("name")
    val name: String?,
    @c_2("phone")
    val phone: String?,
    @c_2("text")
    val text: String?,
    @c_2("subject")
    val subject: String?
)
