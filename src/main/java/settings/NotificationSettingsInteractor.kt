/*
 * Contract for per-camera notification settings. Callers observe one camera's settings as
 * AsyncLiveData, request refreshes, and switch the periodic refresh on or off. The default OrNull
 * method reads that same live data once instead of observing it.
 */
package settings

import app.livedata.AsyncLiveData
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings

/**
 * Cameras' notification settings for the ui, kept fresh by a periodic update while it is enabled.
 */
interface NotificationSettingsInteractor {
    fun getCameraNotificationSettingsOrDefault(camId: String): AsyncLiveData<NotificationSettings>

    /** The settings loaded so far for the camera, null when none are. */
    fun getCameraNotificationSettingsOrNull(camId: String): NotificationSettings? =
        getCameraNotificationSettingsOrDefault(camId).value.value

    fun requestUpdate(camId: String)

    fun requestUpdate()

    fun setPeriodicUpdateEnabled(isEnabled: Boolean)
}
