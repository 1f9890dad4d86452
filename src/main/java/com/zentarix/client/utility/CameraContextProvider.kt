/*
 * Tracks the currently selected camera in two stores, an in-memory app-state holder and the user
 * data cache, and every setter writes both. Reads try the holder first and fall back to the cache,
 * copying the cached value into the holder so later reads skip the cache.
 */
package com.zentarix.client.utility

import android.content.Context
import app.device.AppStateHolder
import camera.CameraId
import com.zentarix.client.model.CameraContext
import com.zentarix.client.model.cache.userdata.UserDataCache

class CameraContextProvider(private val userDataCache: UserDataCache,
    private val cameraContextHolder: AppStateHolder<CameraContext?>,
    applicationContext: Context) {

    fun getCameraContext(caller: String): CameraContext {
        var result: CameraContext? = cameraContextHolder.get()
        if (result == null) {
            result = userDataCache.currentCameraContext
            cameraContextHolder.set(result)
            if (result == null) {
                // Reached only when both stores are empty; the caller tag just names who asked
                // before any camera was chosen.
                throw RuntimeException("CameraContext wasn't inited yet, caller: ".plus(caller))
            }
        }
        return result
    }

    fun setCameraById(cameraId: String) {
        val cameraIdSet = CameraId.parse(cameraId)
        setCamera(cameraIdSet.serverId, cameraIdSet.cameraIndex)
    }

    fun setCamera(serverId: String, cameraId: Int) {
        val cameraContext = CameraContext(serverId, cameraId)
        cameraContextHolder.set(cameraContext)
        userDataCache.currentCameraContext = cameraContext
    }

    /** Makes [cameraContext] the current camera; null forgets it in the holder (the cache keeps its last one). */
    fun setActiveCamera(cameraContext: CameraContext?) {
        cameraContextHolder.set(cameraContext)
        userDataCache.currentCameraContext = cameraContext
    }

}
