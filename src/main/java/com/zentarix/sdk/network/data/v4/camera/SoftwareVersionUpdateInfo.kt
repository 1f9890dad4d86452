package com.zentarix.sdk.network.data.v4.camera

import com.google.gson.annotations.SerializedName

/**
 * Информация о версии ПО в камере.
 *
 * @property update непустое значение говорит о доступности обновления
 * @property currentVersion текущая версия
 * @property availableVersion доступная для установки версия
 */
data class SoftwareVersionUpdateInfo(
    val update: String?,
    @SerializedName("current") val currentVersion: String?,
    @SerializedName("available") val availableVersion: String?,
) {
    /**
     * A blank or whitespace-only update string means no update, the same as null; versions are
     * never compared.
     */
    val isUpdateAvailable: Boolean
        get() = !update.isNullOrBlank()
}
