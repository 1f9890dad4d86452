/*
 * Inflates the recording schedule start layout and adds no behaviour of its own.
 */
package com.zentarix.client.ui.recordingschedule.fragments

import androidx.fragment.app.Fragment
import com.extcam.cameraviewer.R

class RecordingScheduleStartFragment :
    Fragment(R.layout.fragment_recording_schedule_start)
