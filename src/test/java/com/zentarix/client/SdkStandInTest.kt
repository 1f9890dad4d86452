package com.zentarix.client

import app.device.NetworkSdkHolder
import camera.CameraId
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.ArchiveCalendar
import com.zentarix.sdk.network.data.v5.ImageQuality
import com.zentarix.sdk.network.data.v5.VideoUrl
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The SDK as NetworkSdkProvider builds it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class SdkStandInTest : StandInAppTest() {
    @Test
    fun sdkSignsInListsCamerasAndGetsLiveUrlAndArchiveCalendar() {
        val sdk = koin.get<NetworkSdkHolder>().sdk
        // A wrong password must end in an AuthError; the right one must complete with no error,
        // which signIn reports as null.
        assertTrue(signIn("wrong") is AuthError)
        assertEquals(null, signIn("demo-password"))

        val servers = sdk.api4Service.getCameras().execute()!!
        // The camera used below is the first server's first camera, made from the server id and
        // the camera id together.
        val camera = servers.first().let { CameraId.create(it.id, it.cameras.first().id) }
        assertEquals(listOf("Front door", "Garden", "Garage"), servers.flatMap { s -> s.cameras.map { it.name } })

        var live: VideoUrl? = null
        sdk.api4Service.requestLiveStreamUrl(object : CallStatusListener<VideoUrl?> {
            override fun onChanged(call: NetworkCall<VideoUrl?>?, status: CallStatusListener.CallStatus, value: VideoUrl?, error: NetworkError?) {
                live = value
            }
        }, camera, ImageQuality.LOW, "h264", "aac")
        // The stand-in serves the stream path only with the signed-in token.
        assertEquals(200, (URL(live!!.url).openConnection() as java.net.HttpURLConnection).responseCode)

        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // Year and month are read after the day has been moved back, so both follow any roll: on
        // the first of a month yesterday is in the previous month, and on the first day of the
        // year it is in the previous year as well.
        val (year, month) = yesterday.get(Calendar.YEAR) to yesterday.get(Calendar.MONTH)
        val days = sdk.api5Service!!.getArchiveCalendar(camera, year, month + 1).execute()!! // the API counts months from 1
        // ArchiveCalendar takes the zero-based month straight from Calendar, unlike the API call
        // above.
        assertTrue(ArchiveCalendar(days, year, month, null).hasRecordForDay(yesterday.timeInMillis))
    }

    /** Password login through the SDK; returns the error its listeners get, null on success. */
    private fun signIn(password: String): NetworkError? {
        val sdk = koin.get<NetworkSdkHolder>().sdk
        val done = CountDownLatch(1)
        var error: NetworkError? = null
        val listener = object : CallStatusListener<AccessToken> {
            override fun onChanged(call: NetworkCall<AccessToken>?, status: CallStatusListener.CallStatus, value: AccessToken?, e: NetworkError?) {
                // The error is stored before the latch opens, so the waiting test thread reads it.
                if (status.isCompleted()) { error = e; done.countDown() }
            }
        }
        // Subscribing before the request means the completed status can't arrive before the
        // listener is in place.
        sdk.subscribe(listener)
        sdk.requestAccessToken("demo@example.com", password)
        done.await(20, TimeUnit.SECONDS)
        // Unsubscribing keeps this listener from hearing the second sign-in the test makes.
        sdk.unsubscribe(listener)
        return error
    }
}
