package com.zentarix.client.ui.archiverecording.fragments

import androidx.fragment.app.Fragment
import com.extcam.cameraviewer.R

/**
 * Стартовый фрагмент облачного архива.
 */
class ArchiveRecordingStartFragment : Fragment(R.layout.fragment_cloud_recording_start)
