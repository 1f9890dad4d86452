@file:JvmName("CameraServices")

package com.zentarix.sdk.network.data.v5

import java.util.concurrent.TimeUnit

//region Services
/** Private configuration map for the archive export service. */
private val Camera.archiveExportConfigMap: Map<String, Any>?
    get() = services?.get("archive_export") as? Map<String, Any>

/** The duration of the archive record export in milliseconds. */
public val Camera.archiveExportDuration: Long?
    get() {
        // Minutes arrive as a Double and toLong truncates, so 2.9 minutes gives 120000 ms.
        val expirationMins = archiveExportConfigMap?.get("mins") as? Double
        return if (expirationMins != null) TimeUnit.MINUTES.toMillis(expirationMins.toLong()) else null
    }

/**
 * The limit in days for the archive.
 */
public val Camera.archiveLimitDays: Double?
    get() = archiveRecordingConfigMap?.get("days") as? Double

/** Private configuration map for the local archive service. */
private val Camera.archiveLocalConfigMap: Map<String, Any>?
    get() = services?.get("archive_local") as? Map<String, Any>

/** Private configuration map for the cloud archive service. */
private val Camera.archiveRecordingConfigMap: Map<String, Any>?
    get() = services?.get("archive") as? Map<String, Any>

/** `true` if there is limitation in record archive. */
public val Camera.hasLocalArchiveLimit: Boolean?
    get() = archiveLocalConfigMap?.get("has_limit") as? Boolean

/**
 * The duration of the local archive in milliseconds.
 *
 * `null` if the duration is not fixed. */
public val Camera.localArchiveDuration: Long?
    get() {
        // A fixed mins value takes priority over the limit and unit pair.
        val durationMins = archiveLocalConfigMap?.get("mins") as? Double
        if (durationMins != null) return TimeUnit.MINUTES.toMillis(durationMins.toLong())
        val limit = archiveLocalConfigMap?.get("limit") as? Double ?: return null
        val unit = archiveLocalConfigMap?.get("unit") ?: return null
        // An unknown unit gives factor 0, so the result is 0 rather than null.
        val factor = when (unit) {
            "mins" -> TimeUnit.MINUTES.toMillis(1)
            "hours" -> TimeUnit.HOURS.toMillis(1)
            else -> 0L
        }
        // Fractions of the limit are dropped: limit 3 with unit hours gives 10800000 ms, and 2.5
        // hours gives 7200000 ms.
        return limit.toLong() * factor
    }

/** Service status of the [Camera]. */
public val Camera.serviceStatus: ServiceStatus?
    get() {
        // A missing or non-map enabled entry yields null instead of a status.
        val statusConfigMap = services?.get("enabled") as? Map<String, Any>
        return statusConfigMap?.let(ServiceStatus::fromConfigMap)
    }

/** Is archive export currently active? */
public val Camera.isArchiveExportActive: Boolean?
    get() = serviceStateOrNull("archive_export")

/** Is cloud used for archive recording currently active? */
public val Camera.isCloudArchiveActive: Boolean?
    get() = serviceStateOrNull("archive")

/** Is cloud used for archive recording available? */
public val Camera.isCloudArchiveAvailable: Boolean
    get() = services?.containsKey("archive") == true

/** Is local used for archive recording currently active? */
public val Camera.isLocalArchiveActive: Boolean?
    get() = serviceStateOrNull("archive_local")

/** `true` if the cloud service is paid. */
public val Camera.isPaid: Boolean
    get() = serviceStatus is ServiceStatus.Active

/** `true` if the cloud service is inactive by billing reasons. */
public val Camera.isServiceInactiveByBillingReason: Boolean
    get() = (serviceStatus as? ServiceStatus.Inactive)?.reason == InactivityReason.Billing

/**
 * Null when the service entry is missing or not a map, or when its active value is not a Boolean.
 */
private fun Camera.serviceStateOrNull(name: String): Boolean? =
    (services?.get(name) as? Map<String, Any>)?.get("active") as? Boolean
//endregion
