package com.zentarix.client.ui.camerasettings.video

import com.extcam.cameraviewer.R
import com.zentarix.client.ui.BasePasscodeActivity

/**
 * Activity for "Video configuration" screen
 */
class VideoConfigurationActivity : BasePasscodeActivity(
    R.layout.activity_video_configuration
)
