/*
 * Declares a screen whose whole setup is passing the archive records layout to
 * BasePasscodeActivity.
 */
package com.zentarix.client.ui.exportedarchive

import com.extcam.cameraviewer.R
import com.zentarix.client.ui.BasePasscodeActivity

class ExportedArchiveActivity :
    BasePasscodeActivity(R.layout.activity_archive_records)
