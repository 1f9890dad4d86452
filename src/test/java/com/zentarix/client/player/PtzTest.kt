/*
 * Opens the player on camera srv1:3, shows the PTZ overlay from the feature bar and presses the up
 * arrow. The cloud must then have received a GET /ptz request naming camera 3.
 */
package com.zentarix.client.player

import android.view.View
import com.extcam.cameraviewer.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PTZ: an arrow of the PTZ overlay moves the camera. */
@RunWith(RobolectricTestRunner::class)
class PtzTest : PlayerTestBase() {
    @Test
    fun ptzArrowMovesTheCamera() {
        val player = openPlayer("srv1:3")
        feature(player, R.string.vPlayer_btnPtz).performClick()
        player.findViewById<View>(R.id.ptz_arrow_up).performClick()
        settle()
        assertTrue(cloud.calls().toString(), cloud.calls().any { it.startsWith("GET /ptz?") && it.contains("camera=3") })
    }
}
