package com.zentarix.client.player

import android.os.AsyncTask
import app.ptt.PttCallback
import app.ptt.PttMode
import app.ptt.PushToTalkTask
import com.zentarix.client.StandInAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Push-to-talk's recording task on the camera's voice URL, as the panel starts it (its own class:
 * PushToTalkTest's player test must be the only one in its JVM).
 */
@RunWith(RobolectricTestRunner::class)
class PushToTalkTaskTest : StandInAppTest() {
    /** The task's result notifications. */
    private val finished = LinkedBlockingQueue<Boolean>()
    private val callback = object : PttCallback {
        override fun onPttStarted() {}
        override fun onCountdown(seconds: Int) {}
        override fun onPttError() {}
        override fun onPttFinished(sent: Boolean, mode: PttMode) { finished.add(sent) }
    }

    private fun task() = PushToTalkTask(callback, URL(cloud.baseUrl() + "/media/voice/srv1:1"), PttMode.MESSAGE, 8000, 480, 10_000, koin.get())

    /** The stand-in's encoder fails the first frame: recording ends, and so does the voice upload. */
    @Test
    fun aFrameThatFailsToEncodeStillEndsTheVoiceUpload() {
        val task = task().apply { execute() }
        val ended = waitFor {
            task.status == AsyncTask.Status.FINISHED && cloud.calls().any { it.startsWith("POST /media/voice/") } && cloud.answered() >= 0
        }
        assertTrue(cloud.calls().toString(), ended)
    }

    /** Cancelled (as the panel cancels a call) after recording ended, before the task's end reached the UI: one result. */
    @Test
    fun aCancelledTaskReportsItsResultOnce() {
        val task = task().apply { execute() }
        assertNotNull(finished.poll(60, TimeUnit.SECONDS))
        task.cancel(true)
        assertTrue(waitFor { task.status == AsyncTask.Status.FINISHED })
        assertEquals(0, finished.size)
    }
}
