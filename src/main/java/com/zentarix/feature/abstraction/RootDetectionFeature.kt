package com.zentarix.feature.abstraction

import android.content.Context

/**
 * Callers get only a yes-or-no result; the detection method is left to implementations.
 */
interface RootDetectionFeature {
    /**
     * Возвращает статус обнаружения root
     * true -> root найден
     * false -> root не найден
     */
    fun isRootedDevice(context: Context): Boolean
}
