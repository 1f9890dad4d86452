/*
 * Grants RECORD_AUDIO before opening the player, then presses the push-to-talk feature button. A
 * PushToTalkFragment must then be in ptt_container, and the cloud must have seen a voice_message
 * request.
 */
package com.zentarix.client.player

import android.Manifest
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.player.ptt.PushToTalkFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
