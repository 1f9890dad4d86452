/*
 * Holds the services and limits of a tariff as one immutable data class: bitrate and streaming
 * caps, notification channels per event type, archive settings, analytics modes and event clips.
 */
package com.zentarix.sdk.network.data.v5

/**
 * Every property is nullable, so an absent setting reads as null rather than as a default value.
 */
data class TariffServices(
    val bitrateLimit: Int?,
    val notifySoundChannels: List<String>?,
    val notifyMotionChannels: List<String>?,
    val notifyStatusChannels: List<String>?,
    val doorbellNotifyChannels: List<String>?,
    val queueDetection: TariffQueueDetection?,
    val hasArchiveLocalLimit: Boolean?,
    val archive: TariffArchiveRecordingInfo?,
    val faceRecognitionMode: String?,
    val streamingLimitSeconds: Int?,
    val evotorCashboxPlanId: String?,
    val live: Boolean?,
    val eventClips: TariffEventClips?,
    val visitorCounterMode: String?,
    val eventLogRetention: Int?,
    val enabled: Boolean?,
    val heatmapsMode: String?,
    val licencePlatesMode: String?,
    val archiveExportMinutes: Int?,
)
