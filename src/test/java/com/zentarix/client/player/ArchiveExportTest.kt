/*
 * Opens the player, opens the export range fragment with the export button and confirms the range.
 * The test then checks that the cloud received the export POST for camera srv1:1.
 * ExportedArchiveActivity, built directly rather than through the snackbar, must list exactly one
 * record, named Front door.
 */
package com.zentarix.client.player

import android.view.View
import android.widget.TextView
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.exportedarchive.ExportedArchiveActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Archive export: the range picked in the player is exported by the cloud and listed among the exported records. */
@RunWith(RobolectricTestRunner::class)
class ArchiveExportTest : PlayerTestBase() {
    @Test
    fun exportedRangeIsListedAmongExportedRecords() {
        val player = openPlayer()
        player.findViewById<View>(R.id.archiveExportButton).performClick()
        settle()
        // Looked up by tag; !! fails if the export button did not add the fragment.
        val range = player.supportFragmentManager.findFragmentByTag("fragment_archive_export_tag")!!
        range.requireView().findViewById<View>(R.id.export_btn).performClick()
        settle()
        // The recorded calls are the assertion message, so a failure lists what the cloud did
        // receive.
        assertTrue(cloud.calls().toString(), cloud.calls().any { it.startsWith("POST /cameras/srv1:1/archive?op=EXPORT") })
        // The snackbar's action opens the exported records list, which shows the new record.
        val records = Robolectric.buildActivity(ExportedArchiveActivity::class.java).setup().get()
        settle()
        val names = all(records.window.decorView, TextView::class.java).filter { it.id == R.id.camera_name_text }
        assertEquals(listOf("Front door"), names.map { it.text.toString() })
    }
}
