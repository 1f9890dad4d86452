/*
 * Base for the player tests. openPlayer signs in, checks that a normal start reaches MainActivity,
 * launches the player for a camera id through PlayerLauncher, and builds PlayerController from the
 * recorded start intent. all and find search a view tree, feature finds a feature-bar button by
 * its label, and vlc reads the MediaPlayer out of the player's VlcVideoLayout.
 */
package com.zentarix.client.player

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.google.android.material.button.MaterialButton
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.sdk.player.vlc.VlcVideoLayout
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.MediaPlayer

/** The player, opened as a tap on a camera of the cameras list opens it, on the libVLC stand-in. */
abstract class PlayerTestBase : StandInAppTest() {

    /**
     * Depth-first, parent before children. The root itself is included when it matches, and
     * unrelated leaves add nothing.
     */
    protected fun <T : View> all(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it), type) } } ?: emptyList())

    /**
     * Returns the first match in the same depth-first order, or null when nothing matches.
     */
    protected fun <T : View> find(view: View, type: Class<T>): T? =
        if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    /** Signs in, starts as the README's start does, then opens the camera as a tap on it in the cameras list does. */
    protected fun openPlayer(cameraId: String = "srv1:1"): PlayerController {
        signIn()
        assertEquals(MainActivity::class.java.name, startedAfterSplash())
        // PlayerLauncher records an activity start on the application, which the next line takes
        // and builds.
        PlayerLauncher("CamerasFragment", koin.get<CamerasProvider>(), koin.get<CameraContextProvider>()).withCameraId(cameraId).start(app)
        val player = Robolectric.buildActivity(PlayerController::class.java, shadowOf(app).nextStartedActivity).setup().get()
        settle()
        return player
    }

    protected fun vlc(player: PlayerController): MediaPlayer {
        val layout = find(player.window.decorView, VlcVideoLayout::class.java)!!
        // Reads the layout's private field named player by reflection. A different field name
        // throws NoSuchFieldException.
        return VlcVideoLayout::class.java.getDeclaredField("player").apply { isAccessible = true }.get(layout) as MediaPlayer
    }

    /** The button of the player's feature bar with this label. */
    protected fun feature(player: PlayerController, label: Int): MaterialButton {
        val bar = player.findViewById<RecyclerView>(R.id.bottom_button_bar)
        // Matches on the resolved label text; first() throws if no button in the bar shows it.
        return all(bar, MaterialButton::class.java).first { it.text.toString() == player.getString(label) }
    }
}
