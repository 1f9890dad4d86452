/*
 * Caches each server list passed to sort rather than reordering it. sort stores the list in the
 * user data cache, stamps the update time and sets the shared size type from the count of servers
 * whose third component is true. A null list resets the time and clears the camera layout
 * repository. sort, invalidate and getLastUpdateTime are synchronized, and the time is volatile.
 */
package com.zentarix.client.utility

import android.content.Context
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.v4.camera.Server
import app.core.CameraLayoutRepository
import app.device.AppStateHolder

class ServerListCacheUpdater(
    applicationContext: Context,
    private val serverListSizeTypeHolder: AppStateHolder<Int>,
    private val userDataCache: UserDataCache
) : ListSorter<Server> {
    @Volatile
    private var lastUpdateTime: Long = 0

    private fun saveServers(cameras: List<Server>?) {
        // A null list is stored as an empty roster, and only a null list also clears the layout
        // repository.
        userDataCache.camerasRoster = cameras ?: emptyList()
        if (cameras == null) {
            CameraLayoutRepository.clearInstance()
        }
    }

    @Synchronized
    override fun sort(list: List<Server>?) {
        if (list == null) {
            lastUpdateTime = 0
            saveServers(list)
        } else {
            lastUpdateTime = System.currentTimeMillis()
            val onlineCount = list.count { it.component3() }
            // Example: 25 counted servers give type 2, 50 give 3 or 2 depending on the runtime's
            // max memory, and 150 give 3.
            if (onlineCount <= 10) {
                serverListSizeTypeHolder.set(1)
            } else {
                if (onlineCount <= 30) {
                    serverListSizeTypeHolder.set(2)
                } else {
                    if (onlineCount <= 100) {
                        val maxMemory = Runtime.getRuntime().maxMemory()
                        // Low-memory devices get the size type with smaller images
                        if (maxMemory < 134217728L) {
                            serverListSizeTypeHolder.set(3)
                        } else {
                            serverListSizeTypeHolder.set(2)
                        }
                    } else {
                        serverListSizeTypeHolder.set(3)
                    }
                }
            }
            saveServers(list)
        }
    }

    /** Marks the roster as never loaded, so that the next periodic update runs at once. */
    @Synchronized
    fun invalidate() {
        lastUpdateTime = 0
    }

    @Synchronized
    fun getLastUpdateTime(): Long {
        return lastUpdateTime
    }
}
