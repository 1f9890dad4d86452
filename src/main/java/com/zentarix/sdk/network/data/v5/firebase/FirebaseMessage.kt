/*
 * Pairs a recipient string with a payload that defaults to an all-default data object.
 */
package com.zentarix.sdk.network.data.v5.firebase

data class FirebaseMessage @JvmOverloads constructor(val to: String, val data: FirebaseMessageData = FirebaseMessageData())
