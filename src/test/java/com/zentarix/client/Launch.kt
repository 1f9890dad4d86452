/*
 * Walks through the app's screens and asserts nothing. Each pass builds the activity named by the
 * current intent, runs the looper, prints what is visible, and takes the last activity the app
 * started as the next intent. The walk stops when a screen starts nothing or after MAX_SCREENS
 * passes, so a redirect loop can't run forever. Play services, the startup provider and the
 * optional sign-in are all set up before the launcher screen is built, so the first screen already
 * sees them.
 */
package com.zentarix.client

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.common.GooglePlayServicesUtilLight
import com.zentarix.client.model.cache.userdata.AppInformationCache
import com.zentarix.sdk.network.data.v5.CloudInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (README): Robolectric as the app's host. Starts the real App and the manifest's
 * launcher activity, lets the main looper run, follows each activity the app starts, and for each
 * screen prints its name and texts and writes a PNG under target/screens. Not a test: surefire's
 * default name patterns don't pick it up; `-Dtest=Launch` runs it.
 * `-Dcloud=URL` (default the stand-in's http://127.0.0.1:8088) is the cloud the app's setting points at, cached
 * before the App starts (see CachedCloud);
 * `-Duser=LOGIN -Dpassword=PASSWORD` signs in first, as a start with a cached sign-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [Launch.CachedCloud::class])
class Launch {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Installed first, so every activity built below finds both packages.
        installPlayServices(app)
        // Robolectric doesn't create the manifest's content providers: androidx.startup's one runs WorkManager's initializer.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // GlobalContext.get() throws when no Koin container has been started, so the run stops
        // here if App started none.
        val koin = GlobalContext.get()
        // Sign-in runs only when -Duser is given, and a missing -Dpassword sends an empty
        // password. settle lets the result arrive before the launcher screen is built.
        System.getProperty("user")?.let {
            koin.get<settings.AuthRepository>().logInUsingPassword(it, System.getProperty("password", ""))
            settle()
        }
        // Null when the package has no launcher activity, in which case the loop never runs.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val out = File("target/screens").apply { mkdirs() }
        var step = 0
        // With MAX_SCREENS at 6, a splash that keeps relaunching itself stops after six screens.
        while (intent != null && step < MAX_SCREENS) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            // setup() runs create, start, post-create, resume and visible, so the first layout is
            // done before views are read.
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            settle()
            println("== screen ${step + 1}: ${cls.name}")
            // A dialog has its own window, so its decor view is read as well as the activity's.
            // isShowing skips a dialog that has already been dismissed.
            val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?: activity.window.decorView
            texts(activity.window.decorView).forEach { println("   $it") }
            if (root !== activity.window.decorView) texts(root).forEach { println("   [dialog] $it") }
            // The picture comes from the activity window only, so a dialog's texts are printed but
            // not drawn. The first LoginActivity screen would be saved as 01-LoginActivity.png.
            snapshot(activity.window.decorView, File(out, "%02d-%s.png".format(step + 1, cls.simpleName)))
            // The app may start several screens in a row; the last one started is the one on top.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
            started.dropLast(1).forEach { println("   (also started: ${it.component?.className})") }
            intent = started.lastOrNull()
            step++
        }
    }

    /**
     * The device has Google Play services and the Play Store, as a phone has: system apps of the version
     * the library asks for, signed with Google's certificate, taken from the library that checks for it
     * (play-services-basement 18.3.0: zzn.zzc is the first certificate GoogleSignatureVerifier accepts, zzl.zzf its bytes).
     */
    private fun installPlayServices(app: Application) {
        // get(null) reads a static field; isAccessible lifts the private access on the field and
        // the method.
        val certificate = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zzc")
            .apply { isAccessible = true }.get(null)
        val bytes = Class.forName("com.google.android.gms.common.zzl").getDeclaredMethod("zzf")
            .apply { isAccessible = true }.invoke(certificate) as ByteArray
        // Both packages are installed alike, so a check of either one sees an enabled system app
        // with the same signature and version code.
        listOf(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, GooglePlayServicesUtilLight.GOOGLE_PLAY_STORE_PACKAGE).forEach {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = it
                versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
                signatures = arrayOf(Signature(bytes))
                applicationInfo = ApplicationInfo().apply { packageName = it; flags = ApplicationInfo.FLAG_SYSTEM; enabled = true }
            })
        }
    }

    /** Runs the main looper while background work (network, database) posts results back. */
    private fun settle() {
        // Ten rounds of 500 ms looper time plus 100 ms of real sleep: about 5 s of posted work and
        // 1 s of wall time for background threads to post their results.
        repeat(SETTLE_ROUNDS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(100)
        }
    }

    /**
     * Depth-first over the visible tree: an invisible or gone view hides its whole subtree, and
     * blank texts are dropped. A Button counts as a TextView, and its children aren't visited.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun snapshot(view: View, file: File) {
        // A view that has not been laid out gets no picture, because createBitmap throws for a
        // zero width or height.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value 100 has no effect. NATIVE graphics mode is what
        // gives the canvas real pixels.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: ${file.path})")
    }

    /**
     * A phone with a cached cloud: the app's cloud setting stands in its storage when the App starts. App.onCreate
     * calls Application.onCreate first, which this shadow answers by writing the setting where UserDataCache reads it.
     */
    @Implements(Application::class)
    class CachedCloud : ShadowApplication() {
        /**
         * Robolectric injects the Application being shadowed.
         */
        @RealObject
        private lateinit var application: Application

        @Implementation
        protected fun onCreate() {
            val cloud = System.getProperty("cloud", "http://127.0.0.1:8088")
            // The single -Dcloud address fills every URL argument of CloudInfo.
            AppInformationCache(application).updateCloudInfo(CloudInfo("stand-in", 0, "stand-in", cloud, cloud, cloud, cloud))
        }
    }

    private companion object {
        /**
         * MAX_SCREENS bounds the walk through screens, and SETTLE_ROUNDS sets how many looper
         * rounds each settle runs.
         */
        const val MAX_SCREENS = 6
        const val SETTLE_ROUNDS = 10
    }
}
