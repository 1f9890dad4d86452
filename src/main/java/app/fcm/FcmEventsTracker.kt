/*
 * Builds short-keyed JSON events for push-notification and subscription milestones and sends each
 * one both to the analytics tracker and to the injected logger. Every public track method goes
 * through logEvent, which stamps the event name, whole seconds since this instance was created and
 * a per-instance sequence number. The tracking id and start time are fixed at construction, so all
 * events from one instance share them. trackAppStarted is the only asynchronous path: it launches
 * on GlobalScope to read the Firebase instance id before logging.
 */
package app.fcm

import android.content.Context
import app.analytics.AnalyticsTracker
import com.google.firebase.iid.FirebaseInstanceId
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.launchWithHandler
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import logging.Logger
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class FcmEventsTracker : KoinComponent {

    private val eventLogger by inject<Logger>()

    /**
     * A random id for this instance, attached to each event so that events from one tracker can be
     * correlated.
     */
    private val trackingId = UUID.randomUUID().toString()

    private val analytics by inject<AnalyticsTracker>()

    private val startTime = System.currentTimeMillis()

    /**
     * The millisecond difference is cast to Int and then divided as an integer, which truncates,
     * so 2999 ms elapsed gives 1 second... 2 seconds: 2999 / 1000 = 2.
     */
    private fun elapsedSeconds(): Int = ((System.currentTimeMillis() - startTime).toInt()) / 1000

    private val eventCounter = AtomicInteger()

    /**
     * Событие с короткими ключами: n — имя, ts — секунды с запуска, i — порядковый номер.
     */
    private fun logEvent(
            eventName: String,
            caller: String? = null,
            error: String? = null,
            message: String? = null,
            text: String? = null,
            body: (JSONObject.() -> Unit)? = null
    ) {
        // The counter starts at 0, and getAndIncrement gives each event a distinct index even when
        // calls come from several threads.
        val eventIndex = eventCounter.getAndIncrement()
        with(JSONObject()) {
            this.put("n", eventName)
            this.put("ts", elapsedSeconds())
            this.put("i", eventIndex)
            if (caller != null) {
                this.put("c", caller)
            }
            if (error != null) {
                this.put("e", error)
            }
            if (message != null) {
                this.put("m", message)
            }
            if (text != null) {
                this.put("t", text)
            }
            // The optional body runs after the standard keys, so it can add fields or overwrite n,
            // ts, i and the rest.
            body?.invoke(this)
            // The analytics copy is serialized before extlog_fcm_tid is added, so only the logger
            // gets that key, while analytics receives the tracking id as a separate argument.
            analytics.logEvent("FCM", toString(), trackingId)
            put("extlog_fcm_tid", trackingId)
            eventLogger.log(this)
        }
    }

    fun trackAppStarted(context: Context?): Job =
        GlobalScope.launchWithHandler {
            val iid: String = FirebaseInstanceId.getInstance().id
            // Masks the first four characters in this plain log line, but the appStarted event
            // below still carries the full id.
            eventLogger.log("App instance id is ${iid.replace("^.{4}".toRegex(), "****")}")
            logEvent("appStarted") {
                // A null context gives null here, and JSONObject.put with a null value removes the
                // key, so the field is absent from the event.
                put("google_services_available", context?.let { AppUtils.isPlayServicesAvailable(it) })
                // The absolute creation time in milliseconds, which is the base that ts counts
                // from.
                put("time_offset", startTime)
                put("instance_id", iid)
            }
        }

    fun trackAccessTokenChanged(caller: String) {
        logEvent("accessTokenChanged", caller = caller)
    }

    /**
     * Пользователь отменил оформление подписки.
     */
    fun trackCancelSubscription(caller: String) {
        logEvent("cancelSubscription", caller = caller)
    }

    /**
     * Отказ от оформления подписки.
     */
    fun trackDismissSubscription(error: String) {
        logEvent("dismissSubscription", error = error)
    }

    /**
     * Завершение запланированного оформления подписки.
     */
    fun trackFinishScheduleSubscription(error: String?) {
        logEvent("finishScheduleSubscription", error = error)
    }

    /**
     * Пуш-уведомления проигнорировано
     */
    fun trackIgnorePushNotification(message: String?, error: String, text: String? = null) {
        logEvent("ignorePushNotification", error = error, message = message, text = text)
    }

    /**
     * Некоторые пуш-уведомления были удалены сервером.
     */
    fun trackDeletedMessages() {
        logEvent(
                "onDeletedMessages",
                message = "Некоторые Push-уведомления были удалены сервером"
        )
    }

    /**
     * Ошибка отправки в upstream.
     */
    fun trackSendError(error: String?) {
        // The error goes into the message text rather than the e key, and a null error appears as
        // the text null.
        logEvent(
                "onSendError",
                message = "Ошибка отправки в upstream: $error"
        )
    }

    /**
     * Пуш-уведомление сгенерировано.
     */
    fun trackPushNotificationGenerated(message: String?) {
        logEvent("pushNotificationGenerated", message = message)
    }

    /**
     * Пуш-уведомление получено.
     */
    fun trackPushNotificationReceived(message: String?) {
        logEvent("pushNotificationReceived", message = message)
    }

    /**
     * Повтор оформления подписки.
     */
    fun trackRetrySubscription(error: String) {
        logEvent("retrySubscription", error = error)
    }

    /**
     * Начало запланированного оформления подписки.
     */
    fun trackStartScheduleSubscription(caller: String, error: String? = null) {
        logEvent("startScheduleSubscription", caller = caller, error = error)
    }

    /**
     * Начало оформления подписки.
     */
    fun trackStartSubscription(error: String? = null) {
        logEvent("startSubscription", error = error)
    }

    /**
     * Остановка оформления подписки.
     */
    fun trackStopSubscription() {
        logEvent("stopSubscription")
    }

    /**
     * Успешное оформление подписки.
     */
    fun trackSuccessSubscription() {
        logEvent("successSubscription")
    }
}
