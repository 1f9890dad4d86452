package com.zentarix.client.player

import android.view.View
import com.extcam.cameraviewer.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Archive export: the range picked in the player is exported by the cloud. */
@RunWith(RobolectricTestRunner::class)
class ArchiveExportTest : PlayerTestBase() {
    @Test
    fun exportRangeReachesTheCloud() {
        val player = openPlayer()
        player.findViewById<View>(R.id.archiveExportButton).performClick()
        settle()
        val range = player.supportFragmentManager.findFragmentByTag("fragment_archive_export_tag")!!
        range.requireView().findViewById<View>(R.id.export_btn).performClick()
        settle()
        // the player's camera is exported; the exported records list can't open yet: its rows are
        // data-binding views and the data-binding mapper is left out of the build
        assertTrue(cloud.calls().toString(), cloud.calls().any { it.startsWith("POST /cameras/srv1:1/archive?op=EXPORT") })
    }
}
