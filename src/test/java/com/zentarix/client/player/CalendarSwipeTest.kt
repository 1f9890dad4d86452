package com.zentarix.client.player

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.CalendarController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The archive day picker's month swipes (its own class: ArchiveCalendarTest's player test leaves the calendar's handler behind). */
@RunWith(RobolectricTestRunner::class)
class CalendarSwipeTest : StandInAppTest() {
    @Test
    fun twoQuickSwipesOverTheCalendarEachGoBackAMonth() {
        // no player: the start data, then the camera the player would set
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
