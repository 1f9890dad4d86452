package com.zentarix.client.player

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.google.android.material.button.MaterialButton
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.CalendarController
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.exportedarchive.ExportedArchiveActivity
import com.zentarix.client.ui.player.ptt.PushToTalkFragment
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.sdk.player.vlc.VlcVideoLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.videolan.libvlc.MediaPlayer

/** Push-to-talk: the PTT button opens the panel, which asks the cloud for a voice channel. */
@RunWith(RobolectricTestRunner::class)
class PushToTalkTest : PlayerTestBase() {
    @Test
    fun pushToTalkOpensAVoiceChannel() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val player = openPlayer()
        feature(player, R.string.vPlayer_btnPushToTalk).performClick()
        settle()
        assertNotNull(player.supportFragmentManager.findFragmentById(R.id.ptt_container) as? PushToTalkFragment)
        assertTrue(cloud.calls().toString(), cloud.calls().any { it.contains("/voice_message") })
    }
}
