/*
 * Carries the values needed to open the camera's plan-management flow.
 */
package com.zentarix.client.ui.archiverecording

import com.zentarix.client.utility.WebUrlBuilder

data class ManagePlanData(
    val cameraId: String,
    val forceNoPrompt: Boolean,
    val appVersion: String,
    val sourceEvent: WebUrlBuilder.UrlSourceEvent
)
