/*
 * Creates at most one instance of each optional feature on first request and returns it. A null
 * class name in the build config gives null.
 */
package com.zentarix.client.features

import com.zentarix.client.BuildConfig
import com.zentarix.feature.abstraction.OtpLoginFeature
import com.zentarix.feature.abstraction.RootDetectionFeature

// Optional feature implementations are instantiated by reflection from the class names in the build config.
object FeatureRegistry {
    private val otpLoginFeatureLazy = lazy {
        val implClassName = BuildConfig.IMPL_OTP
        // Class.forName throws if the named class is absent. Because the lazy holds no value after
        // an exception, the next call tries again.
        val klass = implClassName?.let { Class.forName(it) }
        // newInstance needs a no-argument constructor. The cast throws if the class does not
        // implement the interface.
        klass?.newInstance() as OtpLoginFeature?
    }

    private val rootDetectionFeatureLazy = lazy {
        val implClassName = BuildConfig.IMPL_ROOT_DETECTION
        val klass = implClassName?.let {
            Class.forName(it)
        }
        klass?.newInstance() as RootDetectionFeature?
    }


    fun getOtpLoginFeature(): OtpLoginFeature? {
        return otpLoginFeatureLazy.value
    }

    fun getRootDetectionFeature(): RootDetectionFeature? {
        return rootDetectionFeatureLazy.value
    }
}
