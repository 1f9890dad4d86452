/*
 * Holds a user's account state and derives do-not-disturb and event-clip flags from it; changes
 * return copies, and a helper writes the dnd flag into a map under a fixed key.
 */
package com.zentarix.sdk.network.data.v4

import com.zentarix.sdk.network.data.v5.auth.LoginType
import java.util.Date

data class User(
    val login: String,
    val isActive: Boolean,
    val limit: Int,
    val option: String?,
    val billingVersion: Int,
    val showEventClipsSpecialOfferToUser: Boolean,
    val eventClipsMode: Boolean?,
    val accountType: String?,
    val isEventClipsFeatureAvailable: Boolean,
    val partnerId: String?,
    val registrationTime: Date?,
    val loginType: LoginType,
    val userBilling: Boolean?,
    val showEmailVerificationBanner: Boolean,
    private val dndUntilMillis: Long
) {

    val temporaryMutedUntil: Date
        get() = Date(dndUntilMillis)

    // A negative value keeps do-not-disturb on without an end time.
    val isDndEnabled
        get() = dndUntilMillis < 0 || isTemporaryMuted

    /**
     * A null mode counts as off, even when the feature is available.
     */
    val isEventClipsEnabled
        get() = isEventClipsFeatureAvailable && eventClipsMode == true

    fun changedEventClipsMode(value: Boolean) = copy(eventClipsMode = value)
    fun changedShowEventClipsSpecialOfferToUser(value: Boolean) =
        copy(showEventClipsSpecialOfferToUser = value)

    /**
     * Read against the clock each time, so it turns false once the end time passes.
     */
    val isTemporaryMuted: Boolean
        get() = dndUntilMillis > System.currentTimeMillis()

    companion object {
        private const val dndKey = "dnd"

        // Returns the previous value under that key, or null if none.
        @JvmStatic
        fun addDndValueToMap(map: MutableMap<String, Boolean>, value: Boolean): Boolean? {
            return map.put(dndKey, value)
        }
    }
}
