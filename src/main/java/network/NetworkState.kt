/*
 * Immutable connectivity value with connected and Wi-Fi flags, compared and hashed by those two
 * flags so the receiver can skip unchanged updates; the label only affects toString.
 */
package network

import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkState(val isConnected: Boolean, val isWifi: Boolean) {
    private val label = when {
        isConnected && isWifi -> "WIFI"
        isConnected -> "SOME_NETWORK"
        else -> "OFF"
    }

    override fun toString(): String {
        return "NetworkState:$label"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is NetworkState) return false

        if (isConnected != other.isConnected) return false
        return isWifi == other.isWifi
    }

    override fun hashCode(): Int {
        // For example, connected non-Wi-Fi hashes to 31*1+0 = 31, and connected Wi-Fi hashes to
        // 32.
        var result = if (isConnected) 1 else 0
        result = 31 * result + (if (isWifi) 1 else 0)
        return result
    }

    companion object {
        @Suppress("DEPRECATION")
        fun fromNetworkInfo(networkInfo: NetworkInfo?): NetworkState {
            // Null or not-connected info gives the disconnected state; connected info takes
            // isAvailable as the connected flag, so connected but unavailable info prints as OFF.
            return if (networkInfo != null && networkInfo.isConnected) {
                NetworkState(
                    networkInfo.isAvailable,
                    networkInfo.type == ConnectivityManager.TYPE_WIFI,
                )
            } else {
                disconnected()
            }
        }

        fun disconnected(): NetworkState {
            return NetworkState(false, false)
        }
    }
}
