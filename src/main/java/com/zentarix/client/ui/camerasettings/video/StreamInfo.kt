/*
 * One stream's kind, sync state and optional parameters; the editor skips null ones.
 */
package com.zentarix.client.ui.camerasettings.video

data class StreamInfo(
    val type: StreamType,
    val state: SyncState,
    val resolutionInfo: ParameterInfo<String>?,
    val bitrateInfo: ParameterInfo<Int>?,
    val frameRateInfo: ParameterInfo<Int>?
)
