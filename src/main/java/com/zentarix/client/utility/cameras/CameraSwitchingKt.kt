/*
 * Suspending wrappers over the executor's power and notification setters. Each starts the
 * callback-based call with a ContinuationCallListener and suspends the coroutine until that
 * listener resumes it.
 */
package com.zentarix.client.utility.cameras

import com.zentarix.client.common.ContinuationCallListener
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun CameraParamsRequestExecutor.setPowerSuspending(enabled: Boolean, server: Server, camera: Camera, timeoutMillis: Long) {
    // A cancelled coroutine resumes at once with CancellationException instead of waiting for the
    // call.
    suspendCancellableCoroutine<Unit> { continuation ->
        this.setPower(enabled, server, camera, timeoutMillis, ContinuationCallListener(continuation))
    }
}

suspend fun CameraParamsRequestExecutor.setNotificationsSuspending(enabled: Boolean, server: Server, camera: Camera, cameraNotificationSettings: NotificationSettings, timeoutMillis: Long) {
    suspendCancellableCoroutine<Unit> { continuation ->
        this.setNotifications(enabled, server, camera, cameraNotificationSettings, timeoutMillis, ContinuationCallListener(continuation))
    }
}
