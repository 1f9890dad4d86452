/*
 * Keeps process-wide connectivity in one LiveData owned by the companion, fed by connectivity
 * broadcasts through onReceive and by explicit refreshState calls. Each update reads the active
 * network from ConnectivityManager and converts it with NetworkState.fromNetworkInfo. Observers
 * get only a connected boolean from connectedLiveData, while isConnected and isWifi read the
 * latest value directly and return false until a first state is set.
 */
package network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NetworkReceiver : BroadcastReceiver() {
    companion object : KoinComponent {
        private val logger: Logger by inject()
        private val networkState = MutableLiveData<NetworkState?>()
        val connectedLiveData: LiveData<Boolean> = networkState.map {
            it?.isConnected == true
        }

        @JvmStatic
        val isConnected get() = networkState.value?.isConnected ?: false

        @JvmStatic
        val isWifi get() = networkState.value?.isWifi ?: false

        fun refreshState(context: Context) {
            networkState.value = currentState(context)
        }

        @Suppress("DEPRECATION")
        private fun currentState(context: Context): NetworkState {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return NetworkState.fromNetworkInfo(connectivityManager.activeNetworkInfo)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The extra defaults to false, so a broadcast without it counts as connected and the real
        // state is then read.
        val connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        if (connected) {
            val currentState = currentState(context)
            // Writes only when the state differs, so observers are not notified again for repeated
            // broadcasts; this relies on NetworkState comparing by its two flags.
            if (currentState != networkState.value) {
                networkState.value = currentState
                logger.log("CONNECTED, new state: ${intent.action}, $currentState")
            } else {
                logger.log("CONNECTED, same state: ${intent.action}, $currentState")
            }
        } else {
            val reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON)
            logger.log("NO_CONNECTION: $reason")
            // Always overwrites with the disconnected state, even when it is already disconnected.
            networkState.value = NetworkState.disconnected()
        }
    }
}
