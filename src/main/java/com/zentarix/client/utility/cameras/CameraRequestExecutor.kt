/*
 * Declares the power and notification switching operations for one camera on a server, each with a
 * timeout and an optional callback, plus a default method that starts a prepared request's network
 * call with a listener.
 */
package com.zentarix.client.utility.cameras

import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall

interface CameraRequestExecutor {
    fun setPowerEnabled(enabled: Boolean, timeOut: Long, server: Server, camera: Camera, callback: Runnable?)
    fun setNotificationsEnabled(
        enabled: Boolean,
        timeOut: Long,
        server: Server,
        camera: Camera,
        callback: Runnable?
    )

    fun enqueueRequest(requestParams: CameraParamsRequestExecutor.CameraParamRequest, callback: CallStatusListener<*>) {
        // Both casts are unchecked because type arguments are erased at runtime.
        @Suppress("UNCHECKED_CAST")
        (requestParams.call as NetworkCall<Any?>).enqueue(callback as CallStatusListener<Any?>)
    }
}
