/*
 * Holds app settings used by the UI: one-time flags, display modes, the last app version, a
 * per-user email-confirmation timestamp, cached CloudInfo JSON and the set of new-feature names
 * already shown. Each getter reads with a fixed default, and each setter commits synchronously in
 * its own edit. The feature methods compare BuildConfig.NEW_FEATURES against the stored shown set;
 * markNewFeaturesShowed adds the listed names, after which needToShowNewFeatures returns false.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.BuildConfig
import com.zentarix.client.model.cache.CacheBase
import com.zentarix.client.ui.cameras.CameraListMode
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

/**
 * Кеш в локальном SharedPreferences для конкретных настроек приложения,
 * используемых в пользовательском интерфейсе.
 **/
class AppInformationCache(context: Context) : CacheBase(context, "appInformation") {

    /**
     * Removes only these three keys, so version, tutorial, login, card-view, feature and
     * cloud-info values outlive a clear.
     */
    override fun clear() =
        preferences.edit(commit = true) {
            remove("instance_id")
            remove(READ_CONTACTS_PERMISSION_REQUESTED)
            remove(CAMERAS_DISPLAY_MODE)
        }

    fun doesUserEverChangedDisplayMode(): Boolean =
        preferences.getBoolean(EVENTS_USER_CHANGED_DISPLAY_MODE, false)

    /**
     * The stored string must be an enum constant name, as setCamerasDisplayMode writes it; with no
     * value stored the mode is CAMERAS.
     */
    fun getCamerasDisplayMode(): CameraListMode =
        checkNotNull(preferences.getString(CAMERAS_DISPLAY_MODE, CameraListMode.CAMERAS.name)).let { modeName ->
            CameraListMode.valueOf(modeName)
        }

    /**
     * JSON that fails to parse yields null, the same as a missing value.
     */
    fun getCloudInfo(): CloudInfo? =
        preferences.getString(CLOUD_INFO, null)?.let { data ->
            try {
                ZentarixNetworkSdk.fromJson(data, CloudInfo::class.java)
            } catch (ignored: Exception) {
                null
            }
        }

    /**
     * Key is the prefix, "::" and the user id, e.g. user "42" reads
     * "email_confirmation_message_time::42"; 0 means never stored.
     */
    fun getEmailConfirmationMessageShownTime(userId: String): Long =
        preferences.getLong(EMAIL_CONFIRMATION_MESSAGE_TIME + USER_ID_DELIMITER + userId, 0)

    /**
     * The non-null assertion holds because the default passed in is non-null.
     */
    fun getVersion(defaultValue: String): String =
        preferences.getString(PREF_VERSION, defaultValue)!!

    /**
     * Defaults to card view; isEventsInCardViewModeFlagPresent tells an explicit choice apart from
     * this default.
     */
    fun isEventsInCardViewMode(): Boolean =
        preferences.getBoolean(EVENT_DISPLAY_MODE_IS_CARD_VIEW, true)

    fun isEventsInCardViewModeFlagPresent(): Boolean =
        preferences.contains(EVENT_DISPLAY_MODE_IS_CARD_VIEW)

    fun isPilotMessageShown(): Boolean =
        preferences.getBoolean(PILOT_MESSAGE_SHOWN, false)

    fun isReadContactsPermissionRequested(): Boolean =
        preferences.getBoolean(READ_CONTACTS_PERMISSION_REQUESTED, false)

    fun isTutorialShown(): Boolean =
        preferences.getBoolean(TUTORIAL_SHOWN, false)

    fun isUserEverLoggedIn(): Boolean = preferences.getBoolean(USER_EVER_LOGGED_IN, false)

    /**
     * Merges the allowed names of BuildConfig.NEW_FEATURES into the stored set, e.g. stored {a}
     * with features [a, b] becomes {a, b}; when NEW_FEATURES is null the commit writes nothing.
     */
    fun markNewFeaturesShowed() =
        preferences.edit(commit = true) {
            BuildConfig.NEW_FEATURES?.let { newFeatures ->
                // копия: множество, возвращаемое SharedPreferences, изменять нельзя
                val showedFeatures = HashSet(preferences.getStringSet(SHOWED_FEATURES, HashSet<String>())!!)
                newFeatures.forEach { newFeature ->
                    if (isFeatureAllowed(newFeature)) {
                        showedFeatures.add(newFeature)
                    }
                }
                putStringSet(SHOWED_FEATURES, showedFeatures)
            }
        }

    fun needToShowNewFeature(featureName: String): Boolean {
        val showedFeatures = preferences.getStringSet(SHOWED_FEATURES, HashSet<String>())!!
        return needToShowNewFeature(featureName, showedFeatures)
    }

    /**
     * True when at least one allowed feature is missing from the stored set: features [a, b] with
     * stored {a} give true; after markNewFeaturesShowed they give false.
     */
    fun needToShowNewFeatures(): Boolean {
        val showedFeatures = preferences.getStringSet(SHOWED_FEATURES, HashSet<String>())!!
        val newFeatures = BuildConfig.NEW_FEATURES
        return !newFeatures.isNullOrEmpty() && newFeatures.any { isFeatureAllowed(it) && it !in showedFeatures }
    }

    /**
     * A name is shown only if it is in this build's feature list and not yet recorded as shown.
     */
    private fun needToShowNewFeature(featureName: String, showedFeatures: Set<String>): Boolean =
        featureName in BuildConfig.NEW_FEATURES
                && isFeatureAllowed(featureName)
                && featureName !in showedFeatures

    /**
     * Returns true for every name, so the allowed checks in the feature methods filter nothing.
     */
    private fun isFeatureAllowed(featureName: String): Boolean =
        true

    fun setCamerasDisplayMode(newValue: CameraListMode) =
        preferences.edit(commit = true) {
            putString(CAMERAS_DISPLAY_MODE, newValue.name)
        }

    /**
     * Uses the same per-user key format as getEmailConfirmationMessageShownTime.
     */
    fun setEmailConfirmationMessageShownTime(time: Long, userId: String) =
        preferences.edit(commit = true) {
            putLong(EMAIL_CONFIRMATION_MESSAGE_TIME + USER_ID_DELIMITER + userId, time)
        }

    fun setEventsInCardViewMode(value: Boolean) =
        preferences.edit(commit = true) {
            putBoolean(EVENT_DISPLAY_MODE_IS_CARD_VIEW, value)
        }

    fun setPilotMessageShow(value: Boolean) =
        preferences.edit(commit = true) {
            putBoolean(PILOT_MESSAGE_SHOWN, value)
        }

    fun setReadContactsPermissionRequested(value: Boolean) =
        preferences.edit(commit = true) {
            putBoolean(READ_CONTACTS_PERMISSION_REQUESTED, value)
        }

    fun setTutorialShown(value: Boolean) =
        preferences.edit(commit = true) {
            putBoolean(TUTORIAL_SHOWN, value)
        }

    fun setUserEverChangedDisplayMode(value: Boolean) =
        preferences.edit(commit = true) {
            putBoolean(EVENTS_USER_CHANGED_DISPLAY_MODE, value)
        }

    fun setUserEverLoggedIn(value: Boolean) =
        preferences.edit(commit = true) {
            putBoolean(USER_EVER_LOGGED_IN, value)
        }

    /**
     * Passing null removes the entry, so getCloudInfo then returns null.
     */
    fun updateCloudInfo(info: CloudInfo?) =
        preferences.edit(commit = true) {
            if (info == null) {
                remove(CLOUD_INFO)
            } else {
                putString(CLOUD_INFO, ZentarixNetworkSdk.toJson(info))
            }
        }

    /**
     * Until this is called, getVersion returns whatever default its caller supplies.
     */
    fun updateVersion(version: String) =
        preferences.edit(commit = true) {
            putString(PREF_VERSION, version)
        }

    companion object {

        /** Время показа сообщения о необходимости подтверждения email пользователя */
        private const val EMAIL_CONFIRMATION_MESSAGE_TIME = "email_confirmation_message_time"

        /** Сообщение о пилотном проекте было показано пользователю */
        private val PILOT_MESSAGE_SHOWN = "pilot_message_show"
        /** Флаг "Запрос разрешения приложению на обработку контактов был произведен" */
        private const val READ_CONTACTS_PERMISSION_REQUESTED =
            "read_contacts_permission_requested"
        /** Флаг, определяющий, работал ли когда-либо пользователь в системе */
        private const val USER_EVER_LOGGED_IN = "user_ever_logged_in"

        /** Флаг показа пользователю инструкции */
        private val TUTORIAL_SHOWN = "tutorial_shown"
        /** Версия приложения */
        private const val PREF_VERSION = "version"

        /** Признак "Пользователь самостоятельно в процессе работы изменил способ отображения списка событий" */
        private const val EVENTS_USER_CHANGED_DISPLAY_MODE = "events_user_changed_display_mode"
        /** Признак "В списке событий используется карточный способ отображения" */
        private const val EVENT_DISPLAY_MODE_IS_CARD_VIEW =
            "event_display_mode_is_card_view"

        /** Последний активный раздел камер */
        private const val CAMERAS_DISPLAY_MODE = "cameras_display_mode"

        /** Разделитель в пользовательском ключе **/
        private const val USER_ID_DELIMITER = "::"

        /**
         * Key for the set of feature names already shown to the user.
         */
        private const val SHOWED_FEATURES = "features"

        private const val CLOUD_INFO = "cloud_info"
    }
}
