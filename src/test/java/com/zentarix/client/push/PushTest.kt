/*
 * Feeds push payloads into CloudMessagingService and checks what follows: notifications, stored
 * face events, the calling service, launcher badges and missed calls. Further tests cover the push
 * token subscription and its removal at logout, remote config fetching, CameraRenameWorker and the
 * connectivity receivers. Much of this work finishes on other threads, so results are polled with
 * awaitValue. PlayServicesPresent is installed as a Robolectric shadow for every test in the
 * class.
 */
package com.zentarix.client.push

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.navigation.NavController
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.extcam.cameraviewer.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.StandInAppTest
import com.zentarix.client.data.wizard.camera.CameraRenameWorker
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.services.firebase.fcm.CallingService
import com.zentarix.client.services.firebase.fcm.CloudMessagingService
import com.zentarix.client.ui.MainActivity
import kotlinx.coroutines.runBlocking
import network.NetworkReceiver
import network2.NetworkStateMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ui.facenotify.FaceEventListViewModel
import ui.facenotify.FaceEventListViewModel.ViewState.Loaded

/** Play services as on a device that has them (the subscription needs them). */
@Implements(GoogleApiAvailability::class)
class PlayServicesPresent {
    /**
     * Always reports SUCCESS, whatever the context.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

/** Pushes handed to the app's messaging service, the token subscription, and the app's background work. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesPresent::class])
class PushTest : StandInAppTest() {
    /**
     * Looked up anew on each read, as a shadow of the application's NotificationManager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The value once it is [expected], or as it stands after a while (workers and coroutines run on other threads). */
    private fun <T> awaitValue(expected: T, value: () -> T): T {
        // settleUntil is polled with the predicate. When it gives up, the current value is
        // returned so the following assertEquals prints the actual result.
        return if (settleUntil { value() == expected }) expected else value()
    }

    /** A push as the push service delivers it: string values and a message id. */
    private fun push(vararg data: Pair<String, String>) {
        val bundle = Bundle().apply {
            // nanoTime gives every push in a test its own message id.
            putString("google.message_id", "m${System.nanoTime()}")
            data.forEach { (k, v) -> putString(k, v) }
        }
        // A new service instance handles each push, and settle() runs the main-thread work it
        // queues.
        Robolectric.buildService(CloudMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        settle()
    }

    /**
     * The current Unix time in seconds, as a string, which is how the time field is sent.
     */
    private fun now() = (System.currentTimeMillis() / 1000).toString()

    private fun motion() = push("type" to "motion", "event" to "motion", "server" to "srv1", "camera" to "1", "camera_name" to "Front door", "time" to now())

    @Test
    fun motionPushPostsNotificationOpeningEvents() {
        signIn()
        motion()
        awaitValue(true) { notifications.getNotification(0) != null }
        // savedIntent is the intent wrapped in the notification's PendingIntent, that is, what a
        // tap would start.
        val tap = shadowOf(notifications.getNotification(0).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        // the events tab, whose start destination is the events screen
        assertEquals(R.id.events, tap.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!.last())
    }

    @Test
    fun tapOnANotificationNamingAScreenThisVersionLacksOpensTheMainScreen() {
        signIn()
        motion()
        awaitValue(true) { notifications.getNotification(0) != null }
        val tap = shadowOf(notifications.getNotification(0).contentIntent).savedIntent
        // as posted by an earlier version, whose screen this version's graph no longer holds
        val ids = tap.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!
        // Replaces the last deep-link id with R.id.toolbar, an id that is not a destination of the
        // graph, keeping the rest of the path.
        tap.putExtra(NavController.KEY_DEEP_LINK_IDS, ids.copyOf(ids.size - 1) + R.id.toolbar)
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        // The test passes only if MainActivity copes with the unknown id without finishing.
        assertFalse(main.isFinishing)
    }

    @Test
    fun facePushStoresFaceEvent() {
        signIn()
        push("type" to "face-recognized", "event" to "face-recognized", "camera" to "srv1:1", "camera_name" to "Front door",
            "time" to now(), "person" to """{"id":"p1","name":"Ann"}""")
        // the faces list's view model
        val faces = FaceEventListViewModel().getState()
        // The mapped value is null while the state is not Loaded, so polling continues until the
        // list loads.
        assertEquals(listOf("Ann"), awaitValue(listOf("Ann")) { (faces.value as? Loaded)?.data?.map { it.personName } })
    }

    @Test
    fun doorbellPushStartsCall() {
        signIn()
        push("type" to "doorbell-call", "event" to "doorbell", "server" to "srv1", "camera" to "1", "camera_name" to "Front door", "time" to now())
        // peekNextStartedService leaves the start queued, so nextStartedService below can still
        // take it.
        assertEquals(CallingService::class.java.name, awaitValue(CallingService::class.java.name) { shadowOf(app).peekNextStartedService()?.component?.className })
        // the call rings until the user declines it from its notification
        val call = Robolectric.buildService(CallingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // actions[1] is sent as the decline, and the service must then stop itself.
        shadowOf(call).lastForegroundNotification.actions[1].actionIntent.send()
        assertEquals(true, awaitValue(true) { shadowOf(call).isStoppedBySelf })
    }

    @Test
    fun badgeFollowsUnreadCount() {
        // a launcher that shows badges
        val launcher = ComponentName("launcher.example", "launcher.example.Badges")
        // The package manager now resolves BADGE_COUNT_UPDATE to a receiver, as on a launcher that
        // supports badges.
        shadowOf(app.packageManager).apply {
            addReceiverIfNotPresent(launcher)
            addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))
        }
        signIn()
        // dropWhile removes any zero counts sent before the first push, so [0, 1, 2] becomes [1,
        // 2]. Later zeros stay.
        val badges = { shadowOf(app).broadcastIntents.filter { it.action!!.endsWith("BADGE_COUNT_UPDATE") }.map { it.getIntExtra("badge_count", -1) }.dropWhile { it == 0 } }
        motion()
        awaitValue(listOf(1), badges)
        motion()
        awaitValue(listOf(1, 2), badges)
        // A clear_notifications push resets the count, adding a 0 after 1 and 2.
        push("type" to "clear_notifications", "time" to "0")
        assertEquals(listOf(1, 2, 0), awaitValue(listOf(1, 2, 0), badges))
    }

    @Test
    fun pushesIgnoredSignedOutAndStaleRingsMissed() {
        // Before signIn(), a motion push posts no notification.
        motion()
        assertEquals(0, notifications.allNotifications.size)
        signIn()
        // a ring older than three minutes is a missed call: no call service starts
        push("type" to "doorbell-call", "event" to "doorbell", "server" to "srv1", "camera" to "1", "camera_name" to "Front door",
            "time" to (System.currentTimeMillis() / 1000 - 600).toString())
        // The push time is 600 s in the past, beyond the three-minute limit. The app therefore
        // posts a notification titled event_doorbell_missed_call instead of ringing.
        val missed = awaitValue(app.getString(R.string.event_doorbell_missed_call)) { notifications.getNotification(11)?.extras?.getString("android.title") }
        assertEquals(app.getString(R.string.event_doorbell_missed_call), missed)
        // Null means no service start was recorded at all.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun remoteConfigFetchedAtStart() {
        // Runs without a sign-in and waits for the fetch state to turn true.
        assertEquals(true, awaitValue(true) { koin.get<RemoteConfigManager>().fetchState.value.value })
    }

    @Test
    fun signInSubscribesAndLogoutDeletesToken() {
        signIn()
        val token = FirebaseMessaging.getInstance().token.result
        // The cloud's list of push subscriptions must hold exactly this one token.
        assertEquals(listOf(token), awaitValue(listOf(token)) { cloud.pushSubscriptions().map { it.get("token").asString } })
        assertEquals(token, koin.get<UserDataCache>().lastRegisteredFcmToken)
        koin.get<settings.AuthRepository>().logout()
        // Logout clears the cached registered token.
        assertNull(awaitValue(null) { koin.get<UserDataCache>().lastRegisteredFcmToken })
        // the app's token is deleted at the push service: the next one is new
        assertEquals(true, awaitValue(true) { FirebaseMessaging.getInstance().token.result != token })
    }

    @Test
    fun cameraRenameWorkerRenamesOrNotifies() {
        signIn()
        val work = WorkManager.getInstance(app)
        work.enqueue(OneTimeWorkRequestBuilder<CameraRenameWorker>().setInputData(CameraRenameWorker.createInputData("srv1:2", "Garden", "Yard")).build())
        // Camera srv1:9 is not renamed. Together with the rename of camera 2, this leads to the
        // single notification counted below.
        work.enqueue(OneTimeWorkRequestBuilder<CameraRenameWorker>().setInputData(CameraRenameWorker.createInputData("srv1:9", "Gone", "Yard")).build())
        // Reads the camera list straight from the API through the network SDK. runBlocking lets
        // the suspending executeAsync run inside a plain lambda for awaitValue.
        val name = { runBlocking { getNetworkSdk().api4Service!!.getCameras().executeAsync()!! }.single().cameras.single { it.id == 2 }.name }
        assertEquals("Yard", awaitValue("Yard", name))
        assertEquals(1, awaitValue(1) { notifications.allNotifications.size })
    }

    @Test
    fun connectivityReceiversFollowNetwork() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val connectivity = shadowOf(manager)
        // The current network info is kept so it can be restored after the offline check.
        val network = manager.activeNetworkInfo
        // Pairs the monitor's isOnline with NetworkReceiver's static isConnected so that both
        // receivers are checked in one assertion.
        val online = { koin.get<NetworkStateMonitor>().isOnline to NetworkReceiver.isConnected }
        connectivity.setActiveNetworkInfo(null)
        // The broadcast is sent by hand after each change so that both receivers react to the new
        // network info.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle()
        assertEquals(false to false, online())
        connectivity.setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle()
        assertEquals(true to true, online())
    }
}
