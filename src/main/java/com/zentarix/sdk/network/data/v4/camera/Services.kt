/*
 * Models a camera's service settings as Gson delivers them, and answers which notification
 * channels are on for each notifying plugin. The four notify fields arrive as untyped JSON values.
 * notificationsChannels() rebuilds a plugin-to-channel-to-flag map from them on every query, and
 * hasPluginChannel, hasPluginAnyChannel and hasAnyChannel read only that map. notificationsPlugins
 * fixes which plugins are considered, so any other plugin reports no channels.
 */
package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v4.NotificationChannel
import com.zentarix.sdk.network.data.v4.NotificationChannels

data class Services(
    @SerializedName("rights")
    val cameraSharingRights: CameraSharingRights?,
    @SerializedName("rights>boost")
    val cameraSharingRightsBoost: CameraSharingRightsBoost?,
    @SerializedName("archive")
    val remoteArchive: CameraArchiveService?,
    @SerializedName("enabled")
    val status: ServicesStatus?,
    @SerializedName("event_clips")
    val eventClipsStatus: EventClipsStatus?,
    @SerializedName("notify>status")
    private val statusNotifyChannels: Any?,
    @SerializedName("notify>motion")
    private val motionNotifyChannels: Any?,
    @SerializedName("notify>sound")
    private val soundNotifyChannels: Any?,
    @SerializedName("notify>sensors")
    private val sensorsNotifyChannels: Any?
) {
    companion object {
        /**
         * Its keys decide which plugins notificationsChannels() covers. The string values match
         * the fields' serialized names but are not read in this class.
         */
        private val notificationsPlugins = mapOf(
            CameraPlugin.ONLINE_STATUS to "notify>status",
            CameraPlugin.MOTION_DETECTOR to "notify>motion",
            CameraPlugin.SOUND_DETECTOR to "notify>sound",
            CameraPlugin.SENSORS to "notify>sensors"
        )
    }

    /**
     * Each notify field is expected to be a JSON object, which Gson gives as a Map, with an
     * optional "channels" object inside. A value of any other shape leaves every channel of that
     * plugin false.
     */
    private fun notificationsChannels(): Map<CameraPlugin, Map<NotificationChannel, Boolean>> =
        notificationsPlugins.keys.map { plugin ->
            plugin to when (plugin) {
                CameraPlugin.ONLINE_STATUS -> statusNotifyChannels
                CameraPlugin.MOTION_DETECTOR -> motionNotifyChannels
                CameraPlugin.SOUND_DETECTOR -> soundNotifyChannels
                CameraPlugin.SENSORS -> sensorsNotifyChannels
                else -> null
            }
        }.map { (plugin, channelsObj) ->
            plugin to channelsObj.let { it as? Map<*, *> }.let { channelsMap ->
                val channels = channelsMap?.get("channels") as? Map<*, *>

                // Every channel in allChannels gets an entry even without data, so lookups for
                // these channels give false rather than null.
                NotificationChannels.allChannels.map { channel ->
                    val channelString = channel.toString()
                    // Two layouts are accepted. A plain boolean under the channel name is used
                    // directly, so a literal false stays false whatever "active" says. Otherwise
                    // the channel is on only when "active" is true, the channel holds an object,
                    // and that object's "off" is not true. For example, active true with channel X
                    // as {} gives true, but adding "off": true gives false.
                    val channelValue = channels?.get(channelString) as? Boolean ?: run {
                        val active = channelsMap?.get("active") == true
                        val channelData = channels?.get(channelString) as? Map<*, *>
                        val channelDataExists = channelData != null
                        // A missing or non-boolean "off" counts as not off.
                        val channelOffValue = channelData?.get("off") as? Boolean == true
                        active && channelDataExists && !channelOffValue
                    }
                    channel to channelValue
                }.toMap()
            }
        }.toMap()

    /**
     * This is true when any of the four notifying plugins has this channel on.
     */
    fun hasAnyChannel(channel: NotificationChannel): Boolean =
        notificationsPlugins.keys.any { hasPluginChannel(it, channel) }

    fun updateNotificationsChannels(value: NotificationChannels): Services =
        value.map { it.value }.let { activeChannels ->
            copy(
                statusNotifyChannels = statusNotifyChannels.updatedChannelsMap(activeChannels),
                motionNotifyChannels = motionNotifyChannels.updatedChannelsMap(activeChannels),
                soundNotifyChannels = soundNotifyChannels.updatedChannelsMap(activeChannels),
                sensorsNotifyChannels = sensorsNotifyChannels.updatedChannelsMap(activeChannels)
            )
        }

    // Currently returns the original channels unchanged
    private fun Any?.updatedChannelsMap(enabledChannels: List<String>): Any? = this

    /**
     * Lookups that find no entry are dropped, and an empty result gives false. The whole map is
     * rebuilt once per channel.
     */
    fun hasPluginAnyChannel(cameraPlugin: CameraPlugin): Boolean = NotificationChannels.allChannels
        .mapNotNull { channel -> notificationsChannels()[cameraPlugin]?.get(channel) }
        .any { it }

    /**
     * An unknown plugin or channel gives false.
     */
    fun hasPluginChannel(cameraPlugin: CameraPlugin, channel: NotificationChannel): Boolean =
        notificationsChannels()[cameraPlugin]?.get(channel) ?: false
}
