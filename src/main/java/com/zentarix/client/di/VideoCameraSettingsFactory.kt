/*
 * Koin definition that builds a VideoConfigurationRepository from a cameras provider and a
 * WorkManager resolved from the scope.
 */
package com.zentarix.client.di

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.data.camerasettings.video.VideoConfigurationRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoCameraSettingsFactory : Function2<Scope, ParametersHolder, VideoConfigurationRepository> {
    override fun invoke(state: Scope, args: ParametersHolder): VideoConfigurationRepository = VideoConfigurationRepository(
        camerasProvider = state.get(),
        workManager = state.get(),
        coroutineScope = ProcessLifecycleOwner.get().lifecycleScope
    )
}
