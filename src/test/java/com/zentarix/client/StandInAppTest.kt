/*
 * Base for Robolectric tests that run the real app against CloudStandIn. Before each test it
 * starts the server, points the app's stored cloud setting at it and rebuilds the SDK from that
 * setting; after each test it stops the server and Koin. Subclasses drive screens and then wait
 * with waitFor, settle or settleUntil. These run the main looper while other threads do real
 * network work, and settle judges that the cloud has gone quiet from the server's count of
 * answers.
 */
package com.zentarix.client

import android.app.Application
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.device.NetworkSdkHolder
import com.zentarix.client.common.NetworkSdkConfigurer
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.SplashActivity
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudStandIn
import java.time.Duration

/** The real App under Robolectric, pointed at the cloud stand-in as the sign-in screen does after a cloud is chosen. */
abstract class StandInAppTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server.
     */
    protected val cloud = CloudStandIn()
    protected val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a getter and reads GlobalContext on each access, so after stopKoin the next test
     * sees its own app's Koin.
     */
    protected val koin get() = GlobalContext.get()

    @Before
    fun pointAppAtStandIn() {
        // Android names an app's process after its package; WorkManager runs work only there.
        app.applicationInfo.processName = app.packageName
        // Robolectric doesn't create the manifest's content providers; androidx.startup's one runs
        // the WorkManager and process-lifecycle initializers the manifest names.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.extcam.cameraviewer.androidx-startup")
        // Started before baseUrl() is read for the cloud setting below.
        cloud.start(0)
        // The app's own setting for another cloud, then the SDK is configured again from it, as the
        // sign-in screen does after a cloud is chosen.
        koin.get<UserDataCache>().cloudInfo = CloudInfo("stand-in", 0, "stand-in", cloud.baseUrl(), cloud.baseUrl(), cloud.baseUrl(), cloud.baseUrl())
        // Replaces the holder's SDK, so any code that reads it from the holder afterwards talks to
        // the server.
        koin.get<NetworkSdkHolder>().sdk = koin.get<NetworkSdkConfigurer>().configure(koin.get<ZentarixNetworkSdk>(), false)
    }

    @After
    fun tearDown() {
        cloud.stop()
        // Stopping Koin lets the next test's App start its own context.
        stopKoin()
        // The next test's App initialises the player SDK again, which a process does only once.
        ZentarixVlcPlayerSdk::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    protected fun startedAfterSplash(): String? {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash waits for the app's start data (after sign-in: user, servers, cameras).
        return startedNext()
    }

    /** The next screen the app starts, waited for ([WAIT] of real time at most) while the main looper runs. */
    protected fun startedNext(): String? {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Consumes the start it waited for; null when none came within WAIT.
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    /**
     * Runs the main looper until [done] holds, for [WAIT] of real time at most, so that work on other
     * threads (OkHttp's, the SDK's) gets the time it needs on a loaded machine; true when it held.
     */
    protected fun waitFor(done: () -> Boolean): Boolean {
        val deadline = System.nanoTime() + WAIT.toNanos()
        while (!done()) {
            // Compared as a difference, which is how System.nanoTime values must be compared.
            if (System.nanoTime() - deadline > 0) return false
            // Each round moves the looper's clock on by 250 ms while real time moves on only by
            // the 50 ms sleep, which gives other threads their time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
        }
        return true
    }

    /** Settles again until [done] holds (work the cloud's answers set off on other threads), for [WAIT] of real time at most. */
    protected fun settleUntil(done: () -> Boolean): Boolean {
        val deadline = System.nanoTime() + WAIT.toNanos()
        while (!done()) {
            if (System.nanoTime() - deadline > 0) return false
            // The deadline is checked only between settles, and each settle has a WAIT of its own.
            settle()
        }
        return true
    }

    /** Signs the stand-in's user in as the app's login does, and waits for the cloud to go quiet. */
    protected open fun signIn() {
        koin.get<settings.AuthRepository>().logInUsingPassword("demo@example.com", "demo-password")
        settle()
    }

    /** Runs the main looper (5 s of its clock at least) until the cloud has had no request for 2 s of its clock, [WAIT] of real time at most. */
    protected fun settle() {
        var rounds = 0
        var quiet = 0
        // Starts at -2 so the first check can't count as quiet, since only non-negative counts do.
        var answered = -2
        waitFor {
            val now = cloud.answered()
            if (now >= 0 && now == answered) quiet++ else quiet = 0
            answered = now
            // done runs once before the first 250 ms idle and once after each idle, so the 21st
            // check is the first that can pass, after 20 idles or 5 s; 8 unchanged counts in a row
            // span 8 idles, or 2 s.
            rounds++ >= 20 && quiet >= 8
        }
    }

    private companion object {
        /** The longest a test waits for what it expects: generous, for a loaded machine. */
        val WAIT: Duration = Duration.ofSeconds(60)
    }
}
