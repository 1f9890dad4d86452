/*
 * Opens the player, starts the day picker for a result, and checks that the calendar offers
 * exactly the earlier archive days. The test then feeds the picked day back to the player. The
 * result intent carries the day as a timestamp extra. The test uses it to check the timeline's
 * dayStart and to pick a record one hour into that day. The libVLC media URI must then point at
 * archive playback.
 */
package com.zentarix.client.player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.CalendarController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.zentarix.sdk.ui.timeline.Timeline
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Watch archive: the day picker shows the archive days, and the chosen day plays. */
@RunWith(RobolectricTestRunner::class)
class ArchiveCalendarTest : PlayerTestBase() {
    @Test
    fun calendarShowsArchiveDaysAndTheChosenDayPlays() {
        val player = openPlayer()
        player.findViewById<View>(R.id.btnChooseDay).performClick()
        val request = shadowOf(player).nextStartedActivityForResult
        val calendar = Robolectric.buildActivity(CalendarController::class.java, request.intent).setup().get()
        settle()
        // the stand-in records the last three days: today is the day shown, the two before it can be picked
        val days = all(calendar.window.decorView, ViewGroup::class.java).filter { it.hasOnClickListeners() && it.findViewById<View>(R.id.txtNum) != null }
        val today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)
        // filter { it > 0 } drops days that would fall before the 1st. On the 2nd of a month,
        // today - 2 is 0, which leaves only [1].
        assertEquals(listOf(today - 2, today - 1).filter { it > 0 }, days.map { it.findViewById<TextView>(R.id.txtNum).text.toString().toInt() })
        days.last().performClick()
        assertTrue(calendar.isFinishing)
        shadowOf(player).receiveResult(request.intent, shadowOf(calendar).resultCode, shadowOf(calendar).resultIntent)
        settle()
        // the timeline shows the chosen day; a tap on one of its records plays the archive from there
        val timeline = player.findViewById<Timeline>(R.id.timeline)
        val chosen = shadowOf(calendar).resultIntent.getLongExtra("timestamp", 0)
        // dayStart must fall within the 86,400,000 ms that start at the chosen timestamp.
        assertTrue(timeline.dayStart in chosen until chosen + 86400_000L)
        timeline.selectRecordAtTime(chosen + 3600_000L)
        settle()
        // The URI is passed as the assertion message, so a failure shows what was played.
        assertTrue(vlc(player).media.uri.toString(), vlc(player).media.uri.toString().contains("archive"))
    }
}
