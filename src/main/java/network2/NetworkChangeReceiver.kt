/*
 * Each broadcast looks up the NetworkStateMonitor in Koin and passes it the state that isOnline
 * reads at that moment, not anything carried in the intent.
 */
package network2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Hears connectivity and Wi-Fi state broadcasts and hands the current online state to the
 * [NetworkStateMonitor], which tells its listeners only of real changes.
 */
class NetworkChangeReceiver : BroadcastReceiver(), KoinComponent {

    override fun onReceive(context: Context, intent: Intent) {
        get<NetworkStateMonitor>().onOnlineChanged(isOnline(context))
    }

    companion object {
        /**
         * Online means an active network that is connected or connecting.
         */
        @Suppress("DEPRECATION")
        fun isOnline(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no active network, and comparing with true
            // turns that null into false.
            return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
        }
    }
}
