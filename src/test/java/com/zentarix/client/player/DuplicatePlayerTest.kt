/*
 * Checks that starting a player while another is open finishes the older one. The second
 * PlayerController is built from the intent that PlayerLauncher recorded for camera srv1:2,
 * because Robolectric does not launch it. After settling, only the first activity is finishing.
 */
package com.zentarix.client.player

import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.utility.CameraContextProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A player opened while another is open closes the older one (its own class: one player test a JVM). */
@RunWith(RobolectricTestRunner::class)
class DuplicatePlayerTest : PlayerTestBase() {
    @Test
    fun newPlayerClosesTheOlderOne() {
        val first = openPlayer()
        PlayerLauncher("CamerasFragment", koin.get<CamerasProvider>(), koin.get<CameraContextProvider>()).withCameraId("srv1:2").start(app)
        val second = Robolectric.buildActivity(PlayerController::class.java, shadowOf(app).nextStartedActivity).setup().get()
        settle()
        assertTrue(first.isFinishing)
        assertFalse(second.isFinishing)
    }
}
