/*
 * Fetches a server record synchronously through the network SDK's v5 service and reduces it to the
 * installed version plus an optional pending update.
 */
package com.zentarix.client.ui

import com.zentarix.client.di.getNetworkSdk

/** A server's installed software version and, when the cloud offers one, the version to update to. */
data class VersionInfo(val currentVersion: String, val newVersion: String?) {
    /**
     * Null and empty both mean no update.
     */
    fun hasUpdates(): Boolean = !newVersion.isNullOrEmpty()
}

/**
 * Asks the cloud for a server's software versions. Blocking: call it off the main thread; a failed
 * request throws its NetworkError.
 */
class VersionInfoRepository {
    fun getServerVersionInfo(serverId: String): VersionInfo? {
        // A null response yields null instead of a VersionInfo.
        val server = getNetworkSdk().api5Service!!.getServer(serverId).execute() ?: return null
        // A blank availableUpdates becomes null, so whitespace never reports an update.
        return VersionInfo(server.softwareVersion, server.availableUpdates?.takeIf { it.isNotBlank() })
    }
}
