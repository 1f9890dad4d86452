/*
 * Turns one bulk switch of power or notifications into per-camera requests and a new camera
 * selection for the view. A key picks a matching predicate and request factory from two companion
 * maps. The predicate filters the server-camera pairs, and the factory builds a request for each
 * one. The view then receives the cameras, the remaining selection and the requests together.
 * Private objects adapt the checks and builders to the function types those maps hold.
 */
package com.zentarix.client.utility.cameras

import com.zentarix.client.model.CameraMap
import com.zentarix.client.utility.cameras.CameraParamsRequestExecutor.CameraParamRequest
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import camera.CameraId
import settings.NotificationSettingsInteractor

class CameraSwitchPresenter(
    private val view: CamerasViewWithSelection,
    private val notificationSettingsInteractor: NotificationSettingsInteractor
) : CameraParamsRequestExecutor(view)
{
    /**
     * applyTo must be 0 or 1, because getValue throws NoSuchElementException for any key missing
     * from the maps.
     */
    fun applyToCameras(applyTo: Int, enable: Boolean, cameras: CameraMap, timeoutMillis: Long) {
        val paramPredicate = paramPredicates.getValue(applyTo)
        val paramsFactory = paramsFactories.getValue(applyTo)
        val affectedCameras = cameras.values.filter { paramPredicate(it.first, it.second) }
        // Pairs hold the server first and the camera second, while factories take the camera
        // before the server. mapNotNull drops cameras whose factory returns null, so there can be
        // fewer requests than affected cameras.
        val requests = affectedCameras.mapNotNull { paramsFactory(this, enable, it.second, it.first, timeoutMillis) }

        // Only unaffected cameras stay selected, and for notifications (1) only when enabling. For
        // example, 3 cameras with 2 affected leave 1 selected for power or for turning
        // notifications on, but none for turning them off.
        val selectedCameras = cameras.filterEntries { (_, indexed) ->
            indexed !in affectedCameras && (applyTo == 0 || enable)
        }
        view.updateCameraSelection(cameras, selectedCameras, requests, enable, applyTo)
    }

    private object ServerCameraPredicate : Function2<Server, Camera, Boolean> {
        override fun invoke(server: Server, camera: Camera): Boolean {
            return canSwitchPower(server, camera)
        }
    }

    private object CameraPredicate : Function2<Server, Camera, Boolean> {
        override fun invoke(server: Server, camera: Camera): Boolean {
            return canSwitchNotifications(camera)
        }
    }

    /**
     * The receiver is passed explicitly because these objects are stateless singletons shared by
     * every presenter.
     */
    private object PowerRequestFunction :
            Function5<CameraSwitchPresenter, Boolean, Camera, Server, Long, CameraParamsRequestExecutor.CameraParamRequest?> {
        override fun invoke(
            receiver: CameraSwitchPresenter,
            enable: Boolean,
            camera: Camera,
            server: Server,
            timeoutMillis: Long
        ): CameraParamsRequestExecutor.CameraParamRequest? =
            receiver.buildRequestForSwitchingPower(enable, camera, server, timeoutMillis)
    }


    private object NotificationsRequestFunction :
            Function5<CameraSwitchPresenter, Boolean, Camera, Server, Long, CameraParamsRequestExecutor.CameraParamRequest?> {
        override fun invoke(
            receiver: CameraSwitchPresenter,
            enable: Boolean,
            camera: Camera,
            server: Server,
            timeoutMillis: Long
        ): CameraParamsRequestExecutor.CameraParamRequest? =
            receiver.buildRequestForSwitchingNotifications(enable, camera, server, timeoutMillis)
    }

    private fun buildRequestForSwitchingNotifications(
        enable: Boolean,
        camera: Camera,
        server: Server,
        timeoutMillis: Long
    ): CameraParamRequest? {
        val cameraId = CameraId.create(server.id, camera.id)
        // If this server-camera pair has no stored notification settings, no request is built and
        // the camera is skipped.
        val cameraNotificationSettings =
            notificationSettingsInteractor.getCameraNotificationSettingsOrNull(cameraId) ?: return null
        return buildNotificationsRequest(enable, camera, server, cameraNotificationSettings, timeoutMillis)
    }

    companion object {
        // Keys: 0 switches power, 1 switches notifications.
        private val paramPredicates: Map<Int, (Server, Camera) -> Boolean> = mapOf(
            0 to ServerCameraPredicate,
            1 to CameraPredicate
        )

        /**
         * This map must have the same keys as paramPredicates.
         */
        private val paramsFactories: Map<Int, (CameraSwitchPresenter, Boolean, Camera, Server, Long) -> CameraParamRequest?> = mapOf(
            1 to NotificationsRequestFunction,
            0 to PowerRequestFunction
        )
    }
}
