/*
 * Nullable email and push on/off flags, reused by settings and restrictions.
 */
package com.zentarix.sdk.network.data.v5.notificationsettings

data class ChannelSwitches(
    val email: Boolean?,
    val push: Boolean?
)
