/*
 * Marks items that expose notification channel switches, which may be null.
 */
package com.zentarix.sdk.network.data.v5.notificationsettings

/**
 * Something that has e-mail and push notification switches.
 */
interface NotificationChannelsInfo {
    val channels: ChannelSwitches?
}
