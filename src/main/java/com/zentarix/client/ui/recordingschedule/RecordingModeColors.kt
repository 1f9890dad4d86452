package com.zentarix.client.ui.recordingschedule

import android.content.Context
import androidx.core.content.ContextCompat
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.MotionMode

/**
 * Resolves the archive color for each MotionMode: OFF maps to the disabled color, DETECTION to the
 * events color and CONTINUOUS to the continuous color. Because the when must be exhaustive, adding
 * a MotionMode value makes this fail to compile until a color is given.
 */
internal fun MotionMode.getRecordingModeColor(context: Context) = ContextCompat.getColor(
        context,
        when (this) {
            MotionMode.OFF -> R.color.recording_archive_disabled
            MotionMode.DETECTION -> R.color.recording_archive_events
            MotionMode.CONTINUOUS -> R.color.recording_archive_continuous
        }
)
