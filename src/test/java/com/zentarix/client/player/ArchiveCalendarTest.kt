package com.zentarix.client.player

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.CalendarController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import java.util.Calendar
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
        assertEquals(listOf(today - 2, today - 1).filter { it > 0 }, days.map { it.findViewById<TextView>(R.id.txtNum).text.toString().toInt() })
        days.last().performClick()
        assertTrue(calendar.isFinishing)
        shadowOf(player).receiveResult(request.intent, shadowOf(calendar).resultCode, shadowOf(calendar).resultIntent)
        settle()
        // the timeline shows the chosen day; a tap on one of its records plays the archive from there
        val timeline = player.findViewById<Timeline>(R.id.timeline)
        val chosen = shadowOf(calendar).resultIntent.getLongExtra("timestamp", 0)
        assertTrue(timeline.dayStart in chosen until chosen + 86400_000L)
        timeline.selectRecordAtTime(chosen + 3600_000L)
        settle()
        assertTrue(vlc(player).media.uri.toString(), vlc(player).media.uri.toString().contains("archive"))
    }

    @Test
    fun twoQuickSwipesOverTheCalendarEachGoBackAMonth() {
        // after the class's player test (one a JVM), so no player here: the start data, then the camera the player would set
        signIn()
        startedAfterSplash()
        settleUntil { koin.get<CamerasProvider>().cameraMapErratic.containsKey("srv1:1") }
        koin.get<CameraContextProvider>().setCameraById("srv1:1")
        val intent = Intent(app, CalendarController::class.java).putExtra("timestamp", System.currentTimeMillis()).putExtra("sid", "srv1").putExtra("cid", "srv1:1")
        val calendar = Robolectric.buildActivity(CalendarController::class.java, intent).setup().get()
        settle()
        // swipes to the right along the month title, which takes no touch; the second starts 100 ms after the first ends
        val title = calendar.findViewById<TextView>(R.id.port_txtMonthTitle)
        val at = IntArray(2).also { title.getLocationInWindow(it) }
        val start = SystemClock.uptimeMillis()
        for (down in listOf(start, start + 150)) for (i in 0..5) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 5 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            calendar.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, at[0] + 10f + i * 40, at[1] + title.height / 2f, 0))
        }
        val month = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -2) }
        assertEquals("${calendar.resources.getStringArray(R.array.months)[month.get(Calendar.MONTH)]}  ${month.get(Calendar.YEAR)}", title.text.toString())
    }
}
