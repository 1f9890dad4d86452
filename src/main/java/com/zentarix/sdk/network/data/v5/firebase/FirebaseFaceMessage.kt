/*
 * Pairs a recipient string with a FirebaseFaceMessageData payload for a face push message.
 */
package com.zentarix.sdk.network.data.v5.firebase

data class FirebaseFaceMessage(
    val to: String,
    val data: FirebaseFaceMessageData
)
