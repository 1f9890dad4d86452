/*
 * Removes a camera's direct permission grants on an IO coroutine and reports the outcome to a
 * listener. It fetches the camera's grants, splits them into grants on the camera and all other
 * grants, deletes the matching camera grants as one aggregated batch, and then checks for folder
 * grants. Every listener callback is switched to the main dispatcher. A prepared signal comes
 * first, then either an error or a value.
 */
package com.zentarix.client.model

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.CallsAggregator
import com.zentarix.client.utility.kt.NetworkCallStateProducer
import com.zentarix.client.utility.kt.launchOnIoPool
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.PermissionGrant
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object PermissionGrantHelper : KoinComponent {
    /**
     * Injected lazily through Koin, so it resolves on first use.
     */
    private val mLog: Logger by inject()

    /**
     * Removes the camera's direct permission grants and reports the outcome to [uiCallback].
     * A camera shared through a folder cannot be removed this way and is reported as an error.
     */
    public fun deleteForCamera(cameraId: String, uiCallback: CallStatusListener<Void>) =
        GlobalScope.launchOnIoPool(
            context = Dispatchers.IO,
            listener = uiCallback
        ) {

            mLog.log("Shared_camera_delete: started")
            // Sent before any network work starts, so the UI knows the operation is running.
            withContext(Dispatchers.Main) {
                uiCallback.postPrepared(null)
            }
            mLog.log("Shared_camera_delete: prepared")

            // Local helper that logs the error and posts it on the main dispatcher. A null error
            // marks failures that carry no NetworkError, such as a missing service or an empty
            // grant list.
            suspend fun postError(error: NetworkError?) {

                mLog.log("Shared_camera_delete: post error: $error")
                withContext(Dispatchers.Main) {
                    uiCallback.postError(null, error)
                }

            }

            val service = getNetworkSdk().api5Service
            // Without the service no grant can be fetched, so the flow stops with a null error.
            if (service == null) {
                mLog.log("Shared_camera_delete: get service - FAILED")
                postError(null)
                return@launchOnIoPool
            }

            // awaitCompletion suspends until the enqueued call delivers its final state through
            // the callback.
            val result = NetworkCallStateProducer<List<PermissionGrant>>().awaitCompletion {
                val call = service.getCameraPermissions(cameraId, false)
                call.enqueue(it)
            }

            // Any state other than Succeeded ends the flow and forwards that state's error.
            if (
                result !is NetworkCallState.Succeeded
            ) {
                mLog.log("Shared_camera_delete: get all permissions - FAILED")
                postError(error = result.e)
                return@launchOnIoPool
            }

            val grantsList = result.value
            mLog.log("Shared_camera_delete: get all permissions: ${grantsList.size}")
            // An empty list leaves nothing to delete, so it is reported as a failure.
            if (grantsList.isEmpty()) {
                mLog.log("Shared_camera_delete: FAILED, grantsList is empty ")
                postError(null)
                return@launchOnIoPool
            }
            // Grants whose objectType is "camera" go to the first list and everything else to the
            // second. For example, 3 grants with 2 camera grants and 1 other give sizes 2 and 1.
            val (cameraGrants, folderGrants) = grantsList.partition { it.objectType == "camera" }
            mLog.log("Shared_camera_delete: cameraGrants: ${cameraGrants.size}, folderGrants: ${folderGrants.size}")
            mLog.log("Shared_camera_delete: cameraGrants: ${cameraGrants.joinToString { it.id }}")
            val simpleResult =
            if (cameraGrants.isNotEmpty()) {
                // Only camera grants whose objectId equals cameraId are deleted.
                val calls =
                    cameraGrants
                        .filter { it.objectId == cameraId }
                        .map { grant ->
                            mLog.log("Shared_camera_delete: simpleGrant id: ${grant.id}")
                            service.deletePermission(grant.id)
                        }
                mLog.log("Shared_camera_delete: start simple batch")

                // CallsAggregator runs all the delete calls and reports one combined state through
                // the callback.
                NetworkCallStateProducer<Void>().awaitCompletion {
                    val callsAggregator = CallsAggregator(calls, it)
                    callsAggregator.start()
                }
            } else null

            mLog.log("Shared_camera_delete: cameraGrants = $cameraGrants")

            // simpleResult is null when there were no camera grants, so this check is skipped in
            // that case.
            if (simpleResult?.status == CallStatusListener.CallStatus.FAILED) {
                postError(error = simpleResult.e)
                return@launchOnIoPool
            }

            // Folder grants remain after the direct deletes, so the camera cannot be fully
            // removed. Owner and folder names are taken from the first folder grant.
            if (folderGrants.isNotEmpty()) {
                mLog.log("Shared_camera_delete: is shared through group")
                val ownerName = folderGrants.first().ownerName
                // Any failure in the folder lookup falls back to "unknown", so the error is still
                // posted.
                val folderName = try {
                    getNetworkSdk().api5Service?.getFolder(folderGrants.first().objectId)?.executeAsync()?.name ?: "unknown"
                } catch (e: Exception) {
                    e.printStackTrace()
                    "unknown"
                }
                postError(
                    error = GroupSharedCameraDeleteUnavailable(
                        ownerName,
                        folderName
                    )
                )
                return@launchOnIoPool
            }

            if (simpleResult?.status == CallStatusListener.CallStatus.SUCCEEDED && folderGrants.isEmpty()) {
                // если ок — пост значение в uiCallback
                withContext(Dispatchers.Main) {
                    // Success carries no payload, so both arguments are null.
                    uiCallback.postValue(null, null)
                }
                mLog.log("Shared_camera_delete: SUCCEEDED")
            }
        }
}
