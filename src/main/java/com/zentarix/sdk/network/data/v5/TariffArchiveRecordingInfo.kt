/*
 * Gson-mapped tariff archive recording settings: flags for continuous, manual-only, scheduled and
 * local-sync recording, a day count and the names of available modes.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class TariffArchiveRecordingInfo(
    @SerializedName("continuous")
    val continuous: Boolean,
    @SerializedName("manual_only")
    val manualOnly: Boolean,
    @SerializedName("days")
    val days: Int,
    @SerializedName("on_schedule")
    val onSchedule: Boolean,
    @SerializedName("sync_local")
    val syncLocal: Boolean,
    @SerializedName("available_modes")
    val availableModes: List<String>
)
