package com.zentarix.sdk.network.data.v4.camera

import b6.c_2

/**
 * Информация о версии ПО в камере.
 *
 * @property update непустое значение говорит о доступности обновления
 * @property currentVersion текущая версия
 * @property availableVersion доступная для установки версия
 */
data class SoftwareVersionUpdateInfo(
    val update: String?,
    @c_2("current") val currentVersion: String?,
    @c_2("available") val availableVersion: String?,
) {
    /**
     * A blank or whitespace-only update string means no update, the same as null; versions are
     * never compared.
     */
    val isUpdateAvailable: Boolean
        get() = !update.isNullOrBlank()
}
