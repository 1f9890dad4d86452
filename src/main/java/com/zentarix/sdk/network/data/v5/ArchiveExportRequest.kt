package com.zentarix.sdk.network.data.v5

import b6.c_2

/**
 * The notification flag defaults to true; pass false to export without notifying.
 */
data class ArchiveExportRequest(
    @c_2("start_time") val startTime: Int,
    @c_2("end_time") val endTime: Int,
    @c_2("_need_notify") val isNeedToSendNotification: Boolean = true
)
