/*
 * Opens the player on the default camera and checks that libVLC was given that camera's live FLV
 * URL on the cloud's base URL and is playing.
 */
package com.zentarix.client.player

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Watch live: a tap on a camera plays its live stream. */
@RunWith(RobolectricTestRunner::class)
class LivePlayerTest : PlayerTestBase() {
    @Test
    fun tapOnCameraPlaysItsLiveStream() {
        val mediaPlayer = vlc(openPlayer())
        assertTrue(mediaPlayer.media.uri.toString(), mediaPlayer.media.uri.toString().startsWith(cloud.baseUrl() + "/media/live/srv1:1.flv"))
        assertTrue(mediaPlayer.isPlaying)
    }
}
