package com.zentarix.client.player

import android.view.View
import android.view.ViewGroup
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.sdk.player.vlc.VlcVideoLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.MediaPlayer

/** The player, opened as a tap on a camera of the main screen opens it, on the libVLC stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : StandInAppTest() {

    private fun <T : View> find(view: View, type: Class<T>): T? =
        if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    /** Signs in, starts as the README's start does, then opens the camera as a tap on it in the cameras list does. */
    private fun openPlayer(cameraId: String = "srv1:1"): PlayerController {
        koin.get<settings.AuthRepository>().logInUsingPassword("demo@example.com", "demo-password")
        settle()
        assertEquals(MainActivity::class.java.name, startedAfterSplash())
        PlayerLauncher("CamerasFragment", koin.get<CamerasProvider>(), koin.get<CameraContextProvider>()).withCameraId(cameraId).start(app)
        val player = Robolectric.buildActivity(PlayerController::class.java, shadowOf(app).nextStartedActivity).setup().get()
        settle()
        return player
    }

    private fun vlc(player: PlayerController): MediaPlayer {
        val layout = find(player.window.decorView, VlcVideoLayout::class.java)!!
        return VlcVideoLayout::class.java.getDeclaredField("player").apply { isAccessible = true }.get(layout) as MediaPlayer
    }

    @Test
    fun tapOnCameraPlaysItsLiveStream() {
        val mediaPlayer = vlc(openPlayer())
        assertTrue(mediaPlayer.media.uri.toString(), mediaPlayer.media.uri.toString().startsWith(cloud.baseUrl() + "/media/live/srv1:1.flv"))
        assertTrue(mediaPlayer.isPlaying)
    }
}
