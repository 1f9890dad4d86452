/*
 * Tracks whether the device is online and passes changes on to registered listeners. The first
 * state is read from NetworkChangeReceiver in the constructor. Later states arrive through
 * onOnlineChanged, or through forceUpdate, which reads the state again. Each method here locks the
 * listener set, so listeners are called while that lock is held.
 */
package network2;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import locator.ServiceLocator;
import logging.Logger;

public class NetworkStateMonitor implements NetworkStateListener {

    private final Logger logger = ServiceLocator.get(Logger.class);

    final Set<NetworkStateListener> listeners = new HashSet<NetworkStateListener>();;
    boolean online ;

    private final Context context;

    public NetworkStateMonitor(Context context){
        this.context = context;
        online = NetworkChangeReceiver.Companion.isOnline(context);
        logger.log("Online change inited: " + online);
    }

    @Override
    public void onOnlineChanged(boolean online) {
        synchronized (listeners) {
            // Only a real change is logged and broadcast; repeated reports of the same state are
            // dropped.
            if (online != this.online) {
                logger.log("Online change to: " + online);
                this.online = online;
                for (NetworkStateListener listener : listeners) {
                    listener.onOnlineChanged(online);
                }
            }
        }
    }

    public boolean isOnline(){
        synchronized (listeners) {
            return this.online;
        }
    }

    public void addListener(NetworkStateListener listener, boolean notify) {
        synchronized (listeners) {
            listeners.add(listener);
            // With notify true, the listener is told the current state at once, even if it was
            // already in the set.
            if (notify) {
                listener.onOnlineChanged(this.online);
            }
        }
    }

    public void removeListener(NetworkStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void forceUpdate() {
        synchronized (listeners) {
            boolean newState = NetworkChangeReceiver.Companion.isOnline(context);
            logger.log("Force update state: " + newState);
            // Goes through onOnlineChanged, so listeners hear only if the state read again differs
            // from the stored one.
            onOnlineChanged(newState);
        }
    }
}
