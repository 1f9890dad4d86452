package com.zentarix.client.player

import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Archive export without the cloud: a failed calendar request shows its error and leaves no spinner (one player test a JVM). */
@RunWith(RobolectricTestRunner::class)
class ArchiveExportErrorTest : PlayerTestBase() {
    @Test
    fun failedCalendarOfADateTapShowsItsErrorWithNoSpinnerLeft() {
        val player = openPlayer()
        cloud.stop() // the connection is lost
        player.findViewById<View>(R.id.archiveExportButton).performClick()
        settle()
        // the range screen's own calendar fetch failed: the user skips its error
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        val range = player.supportFragmentManager.findFragmentByTag("fragment_archive_export_tag")!!
        range.requireView().findViewById<View>(R.id.start_date_btn).performClick()
        settle()
        val showing = ShadowDialog.getShownDialogs().filter { it.isShowing && it is MaterialDialog }.map { (it as MaterialDialog).contentView?.text.toString() }
        assertEquals(listOf(player.getString(R.string.errNetwUnavailable)), showing)
    }
}
