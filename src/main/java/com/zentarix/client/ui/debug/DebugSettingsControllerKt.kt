/*
 * Debug helpers on DebugSettingsController send test pushes (doorbell call, faces, sample) to this
 * device through the network SDK's Firebase service. Each helper runs in the controller's
 * lifecycleScope. It reads the device FCM token and stops with a toast if there is none, then
 * builds the call with the given auth key and enqueues it. One shared callback type toasts
 * failures and passes responses to handleFirebaseResponse. The JvmName exposes the functions to
 * Java as static methods of FirebasePushSender.
 */
@file:JvmName("FirebasePushSender")

package com.zentarix.client.ui.debug

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.di.networkSdk
import com.zentarix.client.services.firebase.fcm.FcmUtils
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessageData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A new callback is built for each send. A network failure only toasts the throwable's localized
 * message. Any HTTP response, including an error status, goes to handleFirebaseResponse.
 */
private fun buildFirebaseCallback(controller: DebugSettingsController): Callback<ResponseBody> = object : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Toast.makeText(controller, "Send by Firebase: FAILED, ${t.localizedMessage}", Toast.LENGTH_SHORT).show()
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        controller.handleFirebaseResponse(response)
    }
}

/**
 * Send doorbell call message for the first camera.
 */
fun DebugSettingsController.sendDoorbellMessage(authKey: String) {
    lifecycleScope.launch {
        val fcmToken: String = FcmUtils.getFcmToken(this@sendDoorbellMessage)
            ?: run {
                Toast.makeText(this@sendDoorbellMessage, "Send by Firebase: FAILED, no firebase token", Toast.LENGTH_SHORT).show()
                return@launch
            }
        // A null key means findFirstCamera found no camera. Otherwise value.first supplies the
        // server id and value.second the camera id for the doorbell message.
        val firstCamera = findFirstCamera()
        if (firstCamera.key == null) {
            Toast.makeText(this@sendDoorbellMessage, "No cameras found!", Toast.LENGTH_SHORT).show()
            return@launch
        }
        Toast.makeText(this@sendDoorbellMessage, "Please wait 3 sec", Toast.LENGTH_SHORT).show()
        // The delay is cancellable, so cancelling the lifecycle scope within these 3000 ms ends
        // the coroutine before any request is built.
        delay(3_000L)
        val call = networkSdk.createFirebaseService(authKey).sendDoorbellCallMessage(
            to = fcmToken,
            serverId = firstCamera.value.first.id,
            camerId = firstCamera.value.second.id,
        )
        // Suspends until the scope is cancelled; the request is cancelled with it.
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            // The continuation is never resumed, so nothing placed after this block in the
            // coroutine would run.
            call.enqueue(buildFirebaseCallback(this@sendDoorbellMessage))
        }
    }
}

/**
 * Send Faces message.
 */
fun DebugSettingsController.sendFaces(authKey: String) {
    lifecycleScope.launch {
        val fcmToken: String = FcmUtils.getFcmToken(this@sendFaces)
            ?: run {
                Toast.makeText(this@sendFaces, "Send by Firebase: FAILED, no firebase token", Toast.LENGTH_SHORT).show()
                return@launch
            }
        // This sender needs no camera. The message holds only the token and a default
        // FirebaseFaceMessageData.
        val call = networkSdk.createFirebaseService(authKey).sendFaceMessage(
            FirebaseFaceMessage(fcmToken, FirebaseFaceMessageData()),
        )
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(buildFirebaseCallback(this@sendFaces))
        }
    }
}

/**
 * Send sample message by Firebase.
 */
fun DebugSettingsController.sendPushByFirebase(authKey: String) {
    lifecycleScope.launch {
        val fcmToken: String = FcmUtils.getFcmToken(this@sendPushByFirebase)
            ?: run {
                Toast.makeText(this@sendPushByFirebase, "Send by Firebase: FAILED, no firebase token", Toast.LENGTH_SHORT).show()
                return@launch
            }
        val call = networkSdk.createFirebaseService(authKey).sendSampleMessage(
            to = fcmToken,
        )
        // Suspends until the scope is cancelled; the request is cancelled with it.
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(buildFirebaseCallback(this@sendPushByFirebase))
        }
    }
}
