package com.zentarix.client.player

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.google.android.material.button.MaterialButton
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.CalendarController
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.exportedarchive.ExportedArchiveActivity
import com.zentarix.client.ui.player.ptt.PushToTalkFragment
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.sdk.player.vlc.VlcVideoLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import exportlist.ExportedRecordsAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.MediaPlayer

/** Archive export: an exported range appears in the exported records. */
@RunWith(RobolectricTestRunner::class)
class ArchiveExportTest : PlayerTestBase() {
    @Test
    fun exportedRangeAppearsInTheExportedRecords() {
        val player = openPlayer()
        player.findViewById<View>(R.id.archiveExportButton).performClick()
        settle()
        val range = player.supportFragmentManager.findFragmentByTag("fragment_archive_export_tag")!!
        range.requireView().findViewById<View>(R.id.export_btn).performClick()
        settle()
        assertTrue(cloud.calls().toString(), cloud.calls().any { it.contains("/archive?op=EXPORT") })
        val list = Robolectric.buildActivity(ExportedArchiveActivity::class.java).setup().get()
        settle()
        val records = find(list.window.decorView, RecyclerView::class.java)!!
        assertEquals(1, (records.adapter as ExportedRecordsAdapter).records.size)
    }
}
