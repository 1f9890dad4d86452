/*
 * Koin definition that obtains a WebrtcVideoPlayerFactory through its create function, passing one
 * dependency resolved from the scope by type.
 */
package com.zentarix.client.di

import com.zentarix.sdk.player.webrtc.WebrtcVideoPlayerFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WebRtcFactory : Function2<Scope, ParametersHolder, WebrtcVideoPlayerFactory> {
    override fun invoke(state: Scope, args: ParametersHolder): WebrtcVideoPlayerFactory = WebrtcVideoPlayerFactory.create(state.get())
}
