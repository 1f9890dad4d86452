/*
 * Caches two face-feature booleans along with an isCached marker that either setter turns on, so
 * hasValues tells whether anything has been stored since the last clear. The getters default to
 * false, so only hasValues separates a stored false from no data at all.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import com.zentarix.client.model.cache.CacheBase

class FaceRecognitionCache(context: Context) : CacheBase(context, "FaceRecognitionCache") {
    companion object {
        private const val PREF_IS_FACE_CACHED = "isCached"
        private const val PREF_CAMERA_WITH_FACE_TARIFF = "hasCamerasWithFaceTariff"
        private const val PREF_SUBSCRIPTION_FOR_FACE_GALLERIES = "hasSubscriptionForFaceGalleries"
    }

    /**
     * After the base clear, all three flags are written as false, which leaves hasValues false
     * until a setter runs again.
     */
    override fun clear() {
        with (preferences.edit()) {
            super.clear()
            putBoolean(PREF_IS_FACE_CACHED, false)
            putBoolean(PREF_CAMERA_WITH_FACE_TARIFF, false)
            putBoolean(PREF_SUBSCRIPTION_FOR_FACE_GALLERIES, false)
            commit()
        }
    }

    fun hasValues(): Boolean {
        return preferences.getBoolean(PREF_IS_FACE_CACHED, false)
    }

    fun setSubscriptionForFaceGalleries(value: Boolean) {
        with (preferences.edit()) {
            // Marks the cache as filled even when value is false.
            putBoolean(PREF_IS_FACE_CACHED, true)
            putBoolean(PREF_SUBSCRIPTION_FOR_FACE_GALLERIES, value)
            commit()
        }
    }

    fun hasSubscriptionForFaceGalleries(): Boolean {
        return preferences.getBoolean(PREF_SUBSCRIPTION_FOR_FACE_GALLERIES, false)
    }

    fun setCamerasWithFaceTariff(value: Boolean) {
        with (preferences.edit()) {
            putBoolean(PREF_IS_FACE_CACHED, true)
            putBoolean(PREF_CAMERA_WITH_FACE_TARIFF, value)
            commit()
        }
    }

    fun hasCamerasWithFaceTariff(): Boolean {
        return preferences.getBoolean(PREF_CAMERA_WITH_FACE_TARIFF, false)
    }

}
