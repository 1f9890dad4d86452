package com.zentarix.client.events

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.events.EventsStandaloneActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsTest : StandInAppTest() {
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun standaloneFeed() {
        koin.get<settings.AuthRepository>().logInUsingPassword("demo@example.com", "demo-password")
        settle()
        val activity = Robolectric.buildActivity(EventsStandaloneActivity::class.java,
            EventsStandaloneActivity.createIntent(app, "srv1", 1)).setup().get()
        settle()
        println("TEXTS: " + texts(activity.window.decorView))
    }
}
