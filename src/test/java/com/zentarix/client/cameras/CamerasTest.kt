package com.zentarix.client.cameras

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The main screen after sign-in: the cameras tab, groups, camera layouts and the player launch. */
@RunWith(RobolectricTestRunner::class)
class CamerasTest : StandInAppTest() {
    private fun openMain(): MainActivity {
        koin.get<settings.AuthRepository>().logInUsingPassword("demo@example.com", "demo-password")
        settle()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun camerasTabListsTheRoster() {
        val activity = openMain()
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Front door", "Garden", "Garage")))
    }
}
