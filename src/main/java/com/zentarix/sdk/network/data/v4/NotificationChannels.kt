/*
 * Builds a set of notification channels, either empty, from an existing set, or from a JSON array
 * of lowercase names.
 */
package com.zentarix.sdk.network.data.v4

import com.google.gson.JsonArray

class NotificationChannels : HashSet<NotificationChannel> {

    constructor() : super()
    constructor(set: Set<NotificationChannel>) : super(set)
    /**
     * Unknown names are dropped and duplicates collapse. For example,
     * ["push","sms","email","push"] gives {PUSH, EMAIL}.
     */
    constructor(jsonArray: JsonArray) : this(
        jsonArray
            .map {
                it.asString
            }
            .filter {
                it in allChannelsNames
            }
            .map {
                // The else branch is safe to map to PUSH only because the filter above leaves just
                // "email" and "push".
                if (it == "email") NotificationChannel.EMAIL else NotificationChannel.PUSH
            }
            .toSet()
    )

    companion object {
        val allChannels = NotificationChannels(setOf(
            NotificationChannel.EMAIL,
            NotificationChannel.PUSH
        ))

        val allChannelsNames = allChannels.map { it.toString() }
    }
}
