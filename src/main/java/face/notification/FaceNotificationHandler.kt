/*
 * Builds and posts face-recognition notifications with custom small and expanded layouts, plus a
 * debug loop that sends test face pushes. addNotification checks a suppression flag, then on an IO
 * coroutine loads three images in parallel: the raw event image and two copies fitted to a share
 * of the screen width. It then fills RemoteViews and posts on the main thread. Every notification
 * is posted with the channel id as its tag, which is how clearNotifications finds the ones it
 * owns. suppressNotifications clears those notifications and blocks new ones until
 * resumeNotifications is called.
 */
package face.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.WindowManager
import android.widget.RemoteViews
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavDeepLinkBuilder
import app.image.transform.LeftBarTransformation
import app.image.transform.RoundedCornersTransformation
import app.image.transform.ScaleTransformation
import app.image.transform.createCircleBitmap
import logging.Logger
import app.bundle.bundleOf
import com.extcam.cameraviewer.R
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.events.AdCardStyle
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification
import com.zentarix.client.utility.kt.launchWithHandler
import com.zentarix.client.utility.kt.loadSyncWithTimeout
import com.zentarix.client.utility.kt.maskPrefix
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessageData
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import ui.facenotify.firstNonBlank
import kotlin.math.roundToInt

class FaceNotificationHandler(
    applicationContext: Context
) : KoinComponent {

    companion object {
        /**
         * Share of the display width used as the target width for expanded-layout images; a 1080
         * px wide display gives 1080 * 0.475 = 513 px.
         */
        private const val POSITION_RIGHT = 0.475f
        /**
         * Time limit, in milliseconds, passed to each synchronous Picasso load.
         */
        private const val TIMEOUT_MS = 5000L
    }

    private val context = applicationContext
    /**
     * The Logger is resolved from Koin on first use rather than at construction.
     */
    private val loggerLazy = lazy { get<Logger>() }
    private val logger: Logger get() = loggerLazy.value
    /**
     * Looked up on every access, and throws if the system service is not available.
     */
    private val notificationManager: NotificationManager
        get() = ContextCompat.getSystemService(context, NotificationManager::class.java)
                ?: throw IllegalStateException("${NotificationManager::class.java.canonicalName} is not a supported system service.")

    /**
     * Returns the same id on every API level and creates the channel only on O and later, and only
     * if it is missing, so repeated calls leave an existing channel as it is. The id doubles as
     * the notification tag.
     */
    private fun ensureChannel(): String {
        val notificationChannelId = "face-recognized"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = notificationManager.getNotificationChannel(notificationChannelId)
            if (channel == null) {
                val notificationChannel = NotificationChannel(
                    notificationChannelId,
                    context.getString(R.string.faceEvents_notificationChannelName),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                // Private visibility keeps the notification content hidden on a secure lock
                // screen.
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
        return notificationChannelId
    }

    fun clearNotifications() {
        logger.log("FACE_PUSH: clearNotifications")
        val manager = notificationManager
        val channelId = ensureChannel()
        // activeNotifications needs API 23, so the tag filter only works there. On older versions
        // every notification of the app is cancelled, not just face ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The filter lambda logs every active notification, including ones that do not match
            // the tag.
            manager.activeNotifications.filter {
                logger.log("FACE_PUSH activeNotification ${it.id}, tag=${it.tag}")
                it.tag == channelId
            }.forEach {
                logger.log("FACE_PUSH cancel ${it.id}")
                manager.cancel(channelId, it.id)
            }
        } else {
            manager.cancelAll()
        }
        logger.log("PUSH_HUNT all cleared :(")
    }

    /**
     * Checked only at the start of addNotification, so a post whose coroutine is already running
     * still appears after suppression.
     */
    private var notificationsEnabled = true;

    fun suppressNotifications() {
        logger.log("FACE_PUSH: suppressNotifications")
        // Existing face notifications are cleared before the flag is turned off, so the shade is
        // empty while suppressed.
        clearNotifications()
        notificationsEnabled = false;
    }

    fun resumeNotifications() {
        logger.log("FACE_PUSH: resumeNotifications")
        notificationsEnabled = true;
    }

    /**
     * Covers the deprecated setLights, setDefaults, defaultDisplay and one-argument fromHtml calls
     * used below.
     */
    @Suppress("DEPRECATION")
    fun addNotification(notification: FaceNotification) {
        if (!notificationsEnabled) {
            logger.log("FACE_PUSH notification suppressed: ${notification.id}, with face: ${notification.personName}")
            return
        }
        logger.log("PUSH_HUNT step #1 notification adding: ${notification.id}, with face: ${notification.personName}")
        // Built on the calling thread. Tapping the notification opens MainActivity on the events
        // screen with the faces tab selected.
        val pendingIntent = NavDeepLinkBuilder(context)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.main)
            .setDestination(
                R.id.eventsScreen,
                bundleOf("key_starting_tab" to AdCardStyle.FACES)
            ).createPendingIntent()
        // Runs in GlobalScope, so the work is not tied to any lifecycle and finishes even after
        // the caller is gone.
        GlobalScope.launchWithHandler(Dispatchers.IO) {
            logger.log("PUSH_HUNT step #2 notification adding: ${notification.id}, with face: ${notification.personName}")
            val color = notification.galleryColor
            val faceUrl = notification.eventImageUrl
            val listFaceUrl = notification.personImageUrl
            // The unscaled event image for the small layout. It is started before the fitted
            // loads, so all three downloads overlap.
            val faceImageTask = async { Picasso.with(context).load(faceUrl).loadSyncWithTimeout(TIMEOUT_MS) }
            val barWidth = context.resources.getDimensionPixelSize(R.dimen.face_recognition_notification_side_bar_width)
            val cornerRadius =
                context.resources.getDimensionPixelSize(R.dimen.face_recognition_notification_corners_radius)
            // Falls back to 0 when the window service is not a WindowManager.
            val newWidth = (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.let {
                val point = Point()
                it.defaultDisplay.getSize(point)
                (point.x * POSITION_RIGHT).roundToInt()
            } ?: 0
            logger.log("Bitmap loaded, new width: $newWidth")
            // The event image gets the colored left bar; the person image below is fitted the same
            // way but without the bar.
            val newFaceImageTask = loadAndFitAsync(
                newWidth,
                cornerRadius,
                barWidth,
                color,
                notification,
                faceUrl,
                true
            )
            val newListFaceImageTask = loadAndFitAsync(
                newWidth,
                cornerRadius,
                barWidth,
                color,
                notification,
                listFaceUrl,
                false
            )

            // All three jobs are already running, so the total wait is set by the slowest load
            // rather than their sum.
            val newFaceImage = newFaceImageTask.await()
            val newListFaceImage = newListFaceImageTask.await()
            val faceImage = faceImageTask.await()
            logger.log("PUSH_HUNT step #3 notification adding: ${notification.id}, with face: ${notification.personName}")

            // The channel must exist before notify on O and later, so it is checked again just
            // before building.
            val channelId = ensureChannel()

            val builder = NotificationCompat.Builder(context, channelId).setContentIntent(pendingIntent)

            val smallFaceLayout = RemoteViews(context.packageName, R.layout.face_event_notification)
            // If the raw event image failed, the layout's own image is kept.
            faceImage?.let { smallFaceLayout.setBitmapIfPresent(R.id.eventFaceImageView, it) }
            smallFaceLayout.fillViews(notification, color)
            builder.setCustomContentView(smallFaceLayout)

            // The expanded layout is only set when at least one fitted image loaded; otherwise
            // only the small layout is given.
            if (newFaceImage != null || newListFaceImage != null) {
                val bigFaceLayout = RemoteViews(context.packageName, R.layout.face_event_notification_big)
                bigFaceLayout.setBitmapIfPresent(R.id.eventFaceImageView, newFaceImage)
                bigFaceLayout.setBitmapIfPresent(R.id.matchedFaceImageView, newListFaceImage)
                bigFaceLayout.fillViews(notification, color)
                builder.setCustomBigContentView(bigFaceLayout)
            }
            // The LED blinks in the gallery color, 2000 ms on and 2000 ms off.
            builder
                .setSmallIcon(R.drawable.ic_face)
                .setWhen(notification.timestamp.time)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setLights(color, 2000, 2000)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)

            logger.log("PUSH_HUNT step #4 notification adding: ${notification.id}, with face: ${notification.personName}")
            withContext(Dispatchers.Main) {
                // Reposting the same notification id gives the same tag and id pair, so it
                // replaces the earlier notification instead of adding a second one.
                val id = notification.id.hashCode()
                notificationManager.notify(
                    channelId,
                    id,
                    builder.build()
                )
                logger.log("PUSH_HUNT notification added: ${notification.id}, hash: $id, with face: ${notification.personName}")
            }
        }
    }

    /**
     * Shared by both layouts, so the small and expanded views always show the same title, camera
     * text and color label.
     */
    private fun RemoteViews.fillViews(
        faceNotification: FaceNotification,
        color: Int
    ) {
        val listName = firstNonBlank(faceNotification.galleryName, faceNotification.galleryId)
        val personName = firstNonBlank(faceNotification.personName, faceNotification.personId)
        logger.log("FACE_PUSH listName: $listName, personName: $personName")
        // Names are HTML-escaped before fromHtml, so characters such as < or & in a name show
        // literally and only the gallery part is bold.
        val htmlText = "<b>${TextUtils.htmlEncode(listName.toString())}: </b>${TextUtils.htmlEncode(personName.toString())}"
        setTextViewText(
            R.id.titleTextView,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The compact mode flag needs API 24; older versions use the one-argument form.
                Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(htmlText)
            }
        )
        setTextViewText(
            R.id.infoTextView,
            firstNonBlank(faceNotification.cameraName)
        )
        // The round label is drawn in the gallery color at the label dimension size and set
        // through the view's setImageBitmap method.
        setBitmap(
            R.id.listLabel,
            "setImageBitmap",
            createCircleBitmap(
                color,
                context.resources.getDimensionPixelSize(R.dimen.face_recognition_notification_label_size)
            )
        )
    }

    private fun RemoteViews.setBitmapIfPresent(viewId: Int, bitmap: Bitmap?) {
        // Skipping null keeps whatever image the layout defines for that view.
        if (bitmap != null) {
            setBitmap(viewId, "setImageBitmap", bitmap)
        }
    }

    /**
     * Measures the time elapsed since t1, which was taken when the load started.
     */
    private fun describeLoad(
        faceNotification: FaceNotification,
        t1: Long
    ): String = "user: ${faceNotification.personName}, in ${System.currentTimeMillis() - t1} msec"

    // Loads the image scaled to the given width, optionally with a colored side bar, and rounds its corners;
    // on failure the URL is dropped from Picasso's cache.
    private fun CoroutineScope.loadAndFitAsync(
        newWidth: Int,
        cornerRadius: Int,
        barWidth: Int,
        color: Int,
        faceNotification: FaceNotification,
        faceUrl: String?,
        drawBar: Boolean
    ): Deferred<Bitmap?> {
        // Transforms run in order: scale, then the optional bar, then rounded corners. Because
        // corners come last, the bar is clipped by the rounding too.
        return async {
            val t1 = System.currentTimeMillis()
            // A null URL gives a null image without any request.
            val image = (faceUrl?.let {
                Picasso.with(context)
                    .load(it)
                    .tag(it)
                    .transform(ScaleTransformation(newWidth)).let {
                        if (drawBar) it.transform(LeftBarTransformation(barWidth, color)) else it
                    }
                    .transform(RoundedCornersTransformation(cornerRadius, 0))
                    .loadSyncWithTimeout(TIMEOUT_MS)
            })
            image?.run {
                logger.log("FACE_SKIP OK - Bitmap loaded, size: ${width} x ${height}, in ${describeLoad(faceNotification, t1)} msec")
            } ?: run {
                logger.log("FACE_SKIP NULL - Bitmap loaded, in ${describeLoad(faceNotification, t1)} msec")
                faceUrl?.let {
                    GlobalScope.launch(Dispatchers.Main) {
                        Picasso.with(context).invalidate(faceUrl)
                    }
                }
            }
            return@async image
        }
    }

    // Debug helper: after 10 s, endlessly sends batches of 15 test face pushes, pausing 40 s between batches.
    fun startDebugSpam(someContext: Context, token: String, serverKey: String) {
        // The application context is taken so the endless loop does not hold on to the caller's
        // context.
        val appContext = someContext.applicationContext
        GlobalScope.launchWithHandler(Dispatchers.IO) {
            delay(10 * 1000L)
            while (true) {
                repeat(15) {
                    // The 15 sends in a batch run one after another, each waiting for its own
                    // response.
                    sendDebugMessage(token, serverKey, this, appContext)
                }
                delay(30 * 1000L)
                delay(10 * 1000L)
            }
        }
    }

    /**
     * Sends one fixed face message with a blocking execute on the caller's IO thread. It logs the
     * response body, or a description of the failed response, and shows the same text in a toast
     * on the main thread.
     */
    private suspend fun sendDebugMessage(
        deviceToken: String,
        serverKey: String,
        coroutineScope: CoroutineScope,
        appContext: Context,
    ) {
        // Only a masked form of the server key is written to the log.
        logger.log("DebugSpam - start for $deviceToken by ${serverKey.maskPrefix(4)}")
        val service = coroutineScope.getNetworkSdk().createFirebaseService(serverKey)
        val call = FirebaseFaceMessage(
            to = deviceToken,
            data = FirebaseFaceMessageData(
                event_image_url = "https://storage.example:443/images/face-event.jpeg",
                person = "{\"id\": \"100-0KXWuCNIbyv2\",\"name\": \"Тестов\",\"image_url\": \"https://storage.example:443/images/person.jpeg\"}",
                gallery = "{\"id\": \"100-eMPSiVmT2\",\"name\": \"Черный Список\",\"color\": \"#882200\"}"
            )
        ).let {
            service.sendFaceMessage(it)
        }.execute()
        // On a non-success response the text contains the response object itself instead of its
        // body.
        val str = if (!call.isSuccessful) {
            "Unexpected code $call"
        } else {
            call.body()!!.string()
        }
        logger.log("DebugSpam - $str")
        withContext(Dispatchers.Main) {
            Toast.makeText(appContext, str, Toast.LENGTH_SHORT).show()
        }
    }
}
