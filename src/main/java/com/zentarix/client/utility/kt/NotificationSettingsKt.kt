/*
 * Helpers for per-camera notification settings: look them up, replace missing switches with false,
 * and intersect requested switches with what the restrictions allow. withDefaultSwitches always
 * yields non-null switch sets and a restrictions object holding both available sets, which is what
 * restrictSettings needs, since it dereferences those with !!. Intersection works field by field
 * and treats a missing switch as off.
 */
@file:JvmName("NotificationSettingsKt")

package com.zentarix.client.utility.kt

import camera.CameraId
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.notificationsettings.ChannelSwitches
import com.zentarix.sdk.network.data.v5.notificationsettings.EventTypeSwitches
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettingsRestrictions
import kotlin.reflect.KProperty1
import settings.NotificationSettingsInteractor

/**
 * Returns null when either the server or the camera is null; otherwise the lookup key pairs the
 * server id with the camera id.
 */
internal fun NotificationSettingsInteractor.findCameraNotificationSettings(
    server: Server?,
    camera: Camera?,
): NotificationSettings? {
    if (server == null) {
        return null
    }
    if (camera == null) {
        return null
    }

    return getCameraNotificationSettingsOrNull(
        CameraId.of(
            serverId = server.id,
            cameraId = camera.id
        )
    )
}

/**
 * Restrictions are rebuilt even when absent, so a null restrictions becomes one in which every
 * channel and event type is unavailable.
 */
internal fun NotificationSettings.withDefaultSwitches(): NotificationSettings {
    return copy(
        eventTypes = eventTypes.normalizeEventTypeSwitches(),
        channelSwitches = channelSwitches.normalizeChannelSwitches(),
        restrictions = NotificationSettingsRestrictions(
            availableChannels = restrictions?.availableChannels.normalizeChannelSwitches(),
            availableEventTypes = restrictions?.availableEventTypes.normalizeEventTypeSwitches()
        )
    )
}

/**
 * A null set becomes all-false, and each null field inside a present set also becomes false; for
 * example email=null, push=true gives email=false, push=true.
 */
private fun ChannelSwitches?.normalizeChannelSwitches(): ChannelSwitches {
    return this
        ?.let {
            ChannelSwitches(
                email = it.email.orFalse(),
                push = it.push.orFalse()
            )
        }
        ?: ChannelSwitches(
            email = false,
            push = false
        )
}

private fun Boolean?.orFalse(): Boolean {
    return this ?: false
}

private fun EventTypeSwitches?.normalizeEventTypeSwitches(): EventTypeSwitches {
    return this
        ?.let {
            EventTypeSwitches(
                sound = it.sound.orFalse(),
                motion = it.motion.orFalse(),
                status = it.status.orFalse(),
                doorbellCall = it.doorbellCall.orFalse()
            )
        }
        ?: EventTypeSwitches(
            sound = false,
            motion = false,
            status = false,
            doorbellCall = false,
        )

}

/**
 * Enables a channel only when both sets enable it; requested email=true, push=true against
 * available email=null, push=true yields email=false, push=true.
 */
private fun ChannelSwitches.andChannels(
    other: ChannelSwitches,
): ChannelSwitches {
    return ChannelSwitches(
        email = andChannel(
            other = other,
            property = ChannelSwitches::email
        ),
        push = andChannel(
            other = other,
            property = ChannelSwitches::push
        )
    )
}

private fun EventTypeSwitches.andEventTypes(
    other: EventTypeSwitches,
): EventTypeSwitches {
    return EventTypeSwitches(
        sound = andEventType(
            other = other,
            property = EventTypeSwitches::sound
        ),
        motion = andEventType(
            other = other,
            property = EventTypeSwitches::motion
        ),
        status = andEventType(
            other = other,
            property = EventTypeSwitches::status
        ),
        doorbellCall = andEventType(
            other = other,
            property = EventTypeSwitches::doorbellCall
        )
    )
}

/**
 * Reads the same field from both sets through the property reference, so one helper serves all
 * four event types.
 */
private fun EventTypeSwitches.andEventType(
    other: EventTypeSwitches,
    property: KProperty1<EventTypeSwitches, Boolean?>,
): Boolean {
    return property(this).orFalse() && property(other).orFalse()
}

private fun ChannelSwitches.andChannel(
    other: ChannelSwitches,
    property: KProperty1<ChannelSwitches, Boolean?>,
): Boolean {
    return property(this).orFalse() && property(other).orFalse()
}

/**
 * Throws NullPointerException if restrictions or either available set is null; restrictions are
 * kept as they were, and only the active switches are narrowed.
 */
internal fun NotificationSettings.restrictSettings(
    channels: ChannelSwitches,
    types: EventTypeSwitches,
): NotificationSettings {
    val availableChannels = channels.andChannels(restrictions!!.availableChannels!!)
    val availableTypes = types.andEventTypes(restrictions!!.availableEventTypes!!)

    return copy(
        channelSwitches = availableChannels,
        eventTypes = availableTypes,
    )
}
