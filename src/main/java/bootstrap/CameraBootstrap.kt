/*
 * Extends the access token bootstrap by checking that a given camera is known once the token is in
 * place. The parent boot runs first, and a failed state is returned unchanged. If the camera is
 * already in the provider's map, that state is returned at once. Otherwise the code subscribes to
 * the servers list, suspends until the request succeeds or fails, and checks the map again. A
 * camera that is still missing yields a Failed state with a NotFoundError.
 */
package bootstrap

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.NotFoundError
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt

import com.zentarix.client.model.data.CloudInfoRepository

import settings.AuthRepository

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CameraBootstrap(
    accessTokenId: String,
    val cameraId: String,
    private val camerasProvider: CamerasProvider,
    authInteractor: AuthRepository,
    cloudInfoRepository: CloudInfoRepository
) : AccessTokenBootstrap(accessTokenId, authInteractor, cloudInfoRepository) {
    override suspend fun boot(): NetworkCallState<Any> {
        val accessTokenBootState = super.boot()

        logger.log("BTSTRP start cameras list bootstrap for camera $cameraId")

        if (accessTokenBootState !is NetworkCallState.Succeeded) {
            logger.log("BTSTRP unable to bootstrap access token")
            return accessTokenBootState
        }

        val networkSdk = getNetworkSdk()

        logger.log("BTSTRP cameras list bootstrap, access token: ${networkSdk.accessTokenId}")

        // This early return passes on the parent state, whose value is the AccessTokenHolder, not
        // a camera result.
        if (camerasProvider.cameraMapErratic.containsKey(cameraId)) {
            logger.log("BTSTRP camera is already known, return success")
            return accessTokenBootState
        }

        // Wait until the cameras list request succeeds or fails.
        suspendCoroutine<List<Server>?> { continuation ->
            camerasProvider.subscribeServers({ it: NetworkCallState<List<Server>> ->
                if (it is NetworkCallState.Succeeded) {
                    logger.log("BTSTRP OK ${it.value.size} cameras resumed")
                    continuation.resume(it.value)
                } else if (it is NetworkCallState.Failed) {
                    logger.log("BTSTRP FAILED cameras request: ${it.error}")
                    continuation.resume(null)
                }

            }.adopt())
        }

        val cameraBootState = if (camerasProvider.cameraMapErratic.containsKey(cameraId)) {
            logger.log("BTSTRP camera found, return success")

            // This success carries a null call and a null value, unlike the early return.
            NetworkCallState.Succeeded<Any>(null, null)
        } else {
            val description = "Camera $cameraId not found for user ${networkSdk.accessToken?.ownerTag}"
            // The error uses HTTP code 404 and error code CAMERA_NOT_FOUND, and its description
            // names both the camera and the current owner tag.
            val error = NotFoundError(
                httpCode = 404,
                errorCode = "CAMERA_NOT_FOUND",
                description = description
            )
            logger.log("BTSTRP $description")
            NetworkCallState.Failed<Any>(null, error)
        }

        return cameraBootState
    }
}
