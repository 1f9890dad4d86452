/*
 * Chooses a refresh interval from the server list size type: types 2 and 3 get 300000, otherwise
 * NetworkReceiver.isWifi selects 30000 on Wi-Fi and 60000 elsewhere.
 */
package com.zentarix.client.utility

import app.device.AppStateHolder
import network.NetworkReceiver

class RefreshIntervalProvider(
    private val serverListSizeTypeHolder: AppStateHolder<Int>,
) {

    fun getRefreshInterval(): Long {
        return if (
            serverListSizeTypeHolder.get() == 2 ||
            serverListSizeTypeHolder.get() == 3
        ) {
            300000L
        } else {
            if (NetworkReceiver.isWifi) {
                30000L
            } else {
                60000L
            }
        }
    }
}
