/*
 * Hands each received intent, with the Koin-injected camera store and context provider, to the
 * current CallingService instance; when getInstance returns null the broadcast is dropped.
 */
package com.zentarix.client.services.firebase.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CallingBroadcastReceiver : BroadcastReceiver(), KoinComponent {
    private val cameraStore by inject<CamerasProvider>()
    private val utils by inject<CameraContextProvider>()

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent throws here, but only when a service instance exists.
        CallingService.getInstance()?.handleIntent(intent!!, cameraStore, utils)
    }
}
