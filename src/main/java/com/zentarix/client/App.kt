/*
 * Starts process-wide services when the application is created. Koin dependency injection comes
 * first, because every later get and inject lookup resolves through it. onCreate then wires
 * long-lived observers that reconfigure the network SDK when cloud info arrives, and that request
 * that info on connectivity until some is held. It also runs one-time setup such as image loader
 * configuration, receiver registration, analytics start events and a login flag migration.
 * Notification counts flow into the launcher badge for the life of the process.
 */
package com.zentarix.client

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.crashlytics.getCrashlytics
import app.device.NetworkSdkHolder
import app.device.AppStateHolder
import app.fcm.FcmEventsTracker
import app.livedata.hasData
import app.notification.NotificationCounter
import app.ringtone.RingtoneStore
import camera.wizard.CameraChooseView
import com.facebook.stetho.Stetho
import com.zentarix.client.common.NetworkSdkConfigurer
import com.zentarix.client.common.Toggleable
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.data.MutableAppLifeCycleRepository
import com.zentarix.client.services.firebase.fcm.FcmSubscriptionWorker
import com.zentarix.client.services.firebase.fcm.OldNotificationChannelManager
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotificationDatabase
import com.zentarix.client.utility.AppLifecycleTracker
import com.zentarix.client.utility.RingtonesLoadTask
import com.zentarix.client.utility.ServerListCacheUpdater
import com.zentarix.client.utility.kt.startKoin
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.google.firebase.ktx.Firebase
import com.zentarix.client.model.data.AuthRepository
import com.zentarix.client.model.data.CloudInfoRepository
import com.zentarix.client.model.data.PartnerInfoRepository
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.Logger
import me.leolin.shortcutbadger.ShortcutBadger
import network.NetworkReceiver
import network2.NetworkChangeReceiver
import network2.NetworkStateMonitor
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import java.util.Locale

class App : Application() {
    /**
     * Assigned from Koin inside onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var partnerInfo: AuthRepository
    /**
     * inject resolves on first access, so these four fields are usable only after startKoin has
     * run in onCreate.
     */
    private val logger by inject<Logger>()
    private val appState by inject<NotificationCounter>()
    private val userDataCache by inject<UserDataCache>()
    private val analytics by inject<FcmEventsTracker>()

    /**
     * Receives each value of the observed cloud info. A null value is ignored, while any non-null
     * list, even an empty one, rebuilds the SDK through the configurer and publishes it to
     * NetworkSdkHolder.
     */
    private fun onCloudInfoChanged(cloudInfoList: List<*>?) {
        if (cloudInfoList != null) {
            // Reconfigure the network SDK and hand the result to the holder
            val awsAwareConfigurer = get<NetworkSdkConfigurer>()

            val zentarixSdk = get<ZentarixNetworkSdk>()

            // Configured without a forced refresh; the returned instance, not zentarixSdk itself,
            // is what the holder receives.
            awsAwareConfigurer.configure(zentarixSdk, false).apply {
                get<NetworkSdkHolder>().sdk = this
            }
        }
    }

    /**
     * Fed by notificationsCountFlow for the process lifetime: a count of 3 shows 3 on the launcher
     * icon, while 0 or any negative count removes the badge.
     */
    private fun updateNotificationBadge(count: Int) {
        if (count > 0) {
            ShortcutBadger.applyCount(this, count)
        } else {
            ShortcutBadger.removeCount(this)
        }
    }


    /**
     * Both receivers watch connectivity changes; only the second also gets Wi-Fi state changes,
     * through a filter holding both actions.
     */
    private fun registerConnectivityReceivers() {
        val networkReceiver = NetworkReceiver()
        registerReceiver(
            networkReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )

        val localNetworkReceiver = NetworkChangeReceiver()
        val networkFilter: IntentFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        registerReceiver(localNetworkReceiver, networkFilter)
    }

    /**
     * Call order matters: Koin must start before any get, getKoin or injected field is used below.
     */
    override fun onCreate() {
        super.onCreate()

        startKoin()

        // Setting the package limits this broadcast to that one application, telling it the
        // dependency graph is ready.
        sendBroadcast(Intent().apply {
            action = "com.zentarix.client.ACTION_KOIN_STARTED"
            `package` = "com.extcam.cameraviewer"
        })

        // Register AppLifeCycleRepository as activity lifecycle callbacks
        val appLifeCycleRepository: MutableAppLifeCycleRepository =
            getKoin().getAll<MutableAppLifeCycleRepository>().first()
        // first() throws NoSuchElementException if Koin holds no MutableAppLifeCycleRepository
        // binding.
        registerActivityLifecycleCallbacks(AppLifecycleTracker(appLifeCycleRepository))

        if (get<Toggleable>(named("StethoUseApprover")).isEnabled) {
            Stetho.initializeWithDefaults(this)
        }

        NetworkReceiver.refreshState(this)

        // Allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val cloudInfoRepository =
            get<CloudInfoRepository>()

        // The inner observable is read from the outer value once, here. observeForever has no
        // lifecycle owner, so it stays attached for the whole process.
        cloudInfoRepository.cloudInfoLiveData.value
            .observeForever { onCloudInfoChanged(it) }

        // Asks for cloud info on each report of being connected until some is held; after that,
        // the next event of either kind detaches it. Example: false with no data does nothing, and
        // true with no data requests an update.
        val networkConnectivityObserver = object : Observer<Boolean> {
            override fun onChanged(connected: Boolean) {
                if (cloudInfoRepository.cloudInfoLiveData.hasData()) {
                    NetworkReceiver.connectedLiveData.removeObserver(this)
                } else if (connected) {
                    cloudInfoRepository.requestCloudInfoUpdate()
                }
            }
        }
        NetworkReceiver.connectedLiveData.observeForever(networkConnectivityObserver)

        val zentarixSdk = get<ZentarixNetworkSdk>()
        logger.debug("ServiceProvider init, has access token: " + zentarixSdk.hasAccessToken())

        val partnerInfoRepository =
            get<PartnerInfoRepository>()
        partnerInfoRepository.requestPartnerInfoUpdate()

        // Resolves the type of partnerInfo, an AuthRepository, not the PartnerInfoRepository
        // requested above.
        partnerInfo = getKoin().get()

        val ringtonesManager =
            get<AppStateHolder<RingtoneStore>>(named("RingtonesProvider"))
        RingtonesLoadTask(this, ringtonesManager).execute()

        // maxMemory gives the heap ceiling in bytes and memoryClass the per-app budget in
        // megabytes; Locale.US keeps the digits ASCII on any device locale.
        val space = Runtime.getRuntime().maxMemory()
        val activityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val heapMB = activityManager.memoryClass
        val spaceInfo = String.format(
            Locale.US, "App memory space limit: %d bytes, memory class: %d MB", space, heapMB
        )
        logger.info(spaceInfo)

        val camerasRoster = userDataCache.camerasRoster

        OldNotificationChannelManager.initialize(this)

        // The cached camera roster is handed to the server list updater to sort.
        get<ServerListCacheUpdater>().sort(camerasRoster)

        logger.debug("Vendor - spam 1")
        get<CameraChooseView>().onCameraRemoved(null)

        // Universal image loader configuration
        val options = DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build()
        val config = ImageLoaderConfiguration.Builder(this)
            .defaultDisplayImageOptions(options).build()
        ImageLoader.getInstance().init(config)

        val networkStateMonitor = get<NetworkStateMonitor>()
        networkStateMonitor.isOnline()

        registerConnectivityReceivers()

        this.analytics.trackAppStarted(this)
        this.analytics.trackStartScheduleSubscription("App.onCreate()")

        // Start the FCM subscription worker
        FcmSubscriptionWorker.scheduleSubscription(this, analytics)

        // Create the face notification database at startup
        get<FaceNotificationDatabase>()

        // Migration: Set wasUserEverLoggedIn flag based on existing access token
        if (!userDataCache.wasUserEverLoggedInMigrationMade) {
            // The flag is set before the token check, so this block runs once whatever it finds.
            // With a stored token both flags become true; without one, wasLoginEverPerformed is
            // left as it was.
            userDataCache.wasUserEverLoggedInMigrationMade = true

            // Resolved by the InitialNetwork qualifier, a separate binding from the unqualified
            // SDK used earlier.
            val initialNetworkSdk = get<ZentarixNetworkSdk>(named("InitialNetwork"))

            if (initialNetworkSdk.hasAccessToken()) {
                userDataCache.wasLoginEverPerformed = true
            }
        }

        // Create the remote config manager at launch
        get<RemoteConfigManager>()

        // Monitor notification count and update badge
        appState.notificationsCountFlow
            .onEach(::updateNotificationBadge)
            .launchIn(ProcessLifecycleOwner.get().lifecycleScope)

        // Update crashlytics collection state on startup
        val firebaseRef = Firebase
        // Collection follows the CrashlyticsApprover toggle on every launch, as Stetho follows
        // StethoUseApprover above.
        val crashlytics = firebaseRef.getCrashlytics()
        crashlytics.setCrashlyticsCollectionEnabled(
            get<Toggleable>(named("CrashlyticsApprover")).isEnabled
        )
    }

}
