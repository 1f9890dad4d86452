/*
 * Waits for a camera to appear, and stay, in one server's roster. Each run is a one-task Timer
 * that subscribes the shared callback to the CamerasProvider. On each response, updateRoster reads
 * the provider's camera map, builds a ServerStatus for the matching server and decides whether the
 * camera has been present long enough. Unfinished successful polls and failed polls both count
 * toward maxAttempts; reaching it ends with onTimeout or onError. The listener reference is both
 * the stopped flag and the lock for stop() and isStopped().
 */
package app.camera.attach;

import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v4.camera.SoftwareVersionUpdateInfo;
import com.zentarix.sdk.network.data.v4.camera.WifiInfo;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import kotlin.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import locator.ServiceLocator;
import logging.Logger;

/**
 * Tracks roster status
 */
public class CamerasInRosterTracker {

    private final static Logger LOG = ServiceLocator.get(Logger.class);

    /**
     * With the defaults, 120000 / 2000 gives 60 attempts, the first run at once and then one every
     * 2 s.
     */
    private static final Long DEFAULT_INITIAL_DELAY = 0L; // Initial delay in ms
    private static final Long DEFAULT_DELAY = 2_000L; // Delay in ms
    private static final Long DEFAULT_TIMEOUT = 120_000L; // The total timeout of the waiting
    /**
     * Completion needs more than this many milliseconds between the first sighting of a camera and
     * a later poll.
     */
    private static final Long STABLE_PERIOD = 10_000L; // How long the camera must be in the roster before we can say it is added

    private final String serverId;
    /**
     * Derived as timeout / delay with integer division, so delay must be non-zero; for example,
     * 5000 / 2000 gives 2 attempts.
     */
    private final long maxAttempts;
    private final long delay;
    private final CamerasProvider camerasProvider;
    /**
     * Counts every poll that did not finish the tracking, whether it succeeded or failed; it is
     * never reset.
     */
    private int attempts;

    private final AtomicReference<RosterListener> listenerRef;
    private Timer timer;
    /**
     * Optional filter on status changes; when null, every change is accepted.
     */
    private RosterCondition additionalCondition;
    /**
     * The last ServerStatus that passed the condition, used to notify only on changes.
     */
    private ServerStatus lastServer;
    /**
     * Zero means no camera has been seen yet; it is set on the first poll that shows one.
     */
    private volatile long firstSeenTime;

    /**
     * Constructor
     *
     * @param serverId server ID
     * @param listener roster listener
     * @param camerasProvider Cameras roster provider
     */
    CamerasInRosterTracker(final String serverId,
                           final RosterListener listener,
                           final CamerasProvider camerasProvider) {
        // Uses the defaults: first run at once, then every 2 s for up to 120 s, with no extra
        // condition.
        this(serverId, listener, camerasProvider, DEFAULT_INITIAL_DELAY, DEFAULT_DELAY, DEFAULT_TIMEOUT);
    }

    /**
     * Constructor
     *
     * @param serverId server ID
     * @param listener roster listener
     * @param camerasProvider Cameras roster provider
     */
    public CamerasInRosterTracker(final String serverId,
            final RosterListener listener,
            final CamerasProvider camerasProvider,
            final long initialDelay,
            final long delay,
            final long timeout) {
        this(serverId, listener, camerasProvider, initialDelay, delay, timeout, null);
    }

    /**
     * Constructor
     *
     * @param serverId server ID
     * @param listener roster listener
     * @param camerasProvider Cameras roster provider
     */
    public CamerasInRosterTracker(final String serverId,
            final RosterListener listener,
            final CamerasProvider camerasProvider,
            final long initialDelay,
            final long delay,
            final long timeout,
            final RosterCondition additionalCondition) {
        this.additionalCondition = additionalCondition;
        this.delay = delay;
        this.maxAttempts = timeout / delay;
        this.camerasProvider = camerasProvider;
        this.serverId = serverId;
        this.listenerRef = new AtomicReference<>(listener);
        attempts = 0;
        // Polling starts from the constructor, so every field must be set before this call.
        scheduleRun(initialDelay);
    }

    public interface RosterCondition {
        public boolean matches(ServerStatus status);
    }

    public interface RosterListener {
        void onTimeout();
        void onError(NetworkError error);
        void onStatus(final ServerStatus serverStatus);
        void onComplete(final String serverId, final int cameraId, final String cameraName, final String ssid);
    }

    /**
     * Snapshot of one server from a roster poll, reduced to its first camera and its Wi-Fi SSID.
     */
    public static class ServerStatus {
        // Wi-Fi SSID of the server
        public final String wifiSsid;
        private String cameraName;
        private int cameraId;
        private Server server;
        private boolean hasCameras; // Whether the camera found in the roster

        /**
         * Fill statuses of cameras
         *
         * @param server server
         */
        ServerStatus(final Server server) {
            this.server = server;
            final ServerInfo serverInfo = server.getServerInfo();
            // Only the server's first camera is used; with none, cameraId stays 0 and cameraName
            // null.
            hasCameras = !server.getCameras().isEmpty();
            cameraName = null;
            if (hasCameras) {
                Camera camera = server.getCameras().get(0);
                cameraId = camera.getId();
                cameraName = camera.getName();
            }
            WifiInfo wifiInfo = null;
            if (serverInfo != null) {
                wifiInfo = serverInfo.getWifiInfo();
            }
            // The SSID is null when either the server info or its Wi-Fi info is missing.
            wifiSsid = (wifiInfo != null) ? wifiInfo.getSsid() : null;
        }

        public boolean hasCamera() {
            return hasCameras;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) return true;
            if (other == null || (ServerStatus.class!=other.getClass())) return false;
            ServerStatus that = (ServerStatus) other;
            // Camera presence and id are compared first. After that, a non-null server decides by
            // Server.equals alone, and cameraName is compared only when both servers are null.
            if (this.hasCameras != that.hasCameras) return false;
            if (this.cameraId != that.cameraId) return false;
            return (this.server != null) ? this.server.equals(that.server) :
                    ((that.server) == null &&
                            ((this.cameraName!=null) ? this.cameraName.equals(that.cameraName) : null==that.cameraName)
                    );
        }

        @Override
        public int hashCode() {
            int result = 0;
            result = (this.server!=null) ? this.server.hashCode():0;
            result = 31 * result + (this.hasCameras ? 1:0);
            result = 31 * result + ( (this.cameraName!=null) ? this.cameraName.hashCode():0 );
            result = 31 * result + this.cameraId;
            return result;
        }

        @Override
        public String toString() {

            // Logs the server details as a side effect, then returns Object's default string
            // rather than the details.
            if (this.server == null) {
                LOG.info("Server is null");
            } else {
                SoftwareVersionUpdateInfo softwareVersionUpdateInfo =
                        this.server.getSoftwareVersionUpdateInfo();
                LOG.info(
                    String.format("Server name = \"%s\", binding camera = \"%s\", cameras count = %d, showComplete = %s; server version = %s",
                            this.server.getName(),
                            this.cameraName != null ? this.cameraName : "n/a",
                            this.server.getCameras().size(),
                            hasCamera(),
                            softwareVersionUpdateInfo != null ?
                                    softwareVersionUpdateInfo.getCurrentVersion() :
                                    null)
                );
            }

            return super.toString();
        }
    }

    private CallStatusListener<List<Server>> callback = new CallStatusListener<List<Server>>() {
        @Override
        public void onChanged(
                NetworkCall<List<Server>> call,
                CallStatusListener.CallStatus status,
                List<Server> obj,
                NetworkError err) {
            // The response list is not read; updateRoster reads the provider's camera map instead.
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                boolean stop = updateRoster();
                if (!stop) {
                    attempts++;
                    // With the defaults, the 60th unfinished success ends with onTimeout and no
                    // further run is scheduled.
                    if (attempts < maxAttempts) {
                        scheduleRun(delay);
                    } else {
                        listenerRef.get().onTimeout();
                    }
                } else {
                    stop();
                }
            } else if (status == CallStatusListener.CallStatus.FAILED) {
                attempts++;
                if (attempts < maxAttempts) {
                    scheduleRun(delay);
                } else {
                    // The error is reported before stop(), which clears the listener that
                    // reportError reads.
                    reportError(err);
                    stop();
                }
            }
        }
    };


    private boolean updateRoster() {
        // Keeps the map entries whose server id equals serverId and takes the first one; with no
        // match, the poll counts as unfinished.
        Collection<Pair<Server, Camera>> cameras =
               camerasProvider.getCameraMap().filterEntries(entry -> matchesServer(entry)).values();
        if (cameras.isEmpty()) {
            return false;
        }
        final Pair<Server, Camera> v = cameras.iterator().next();
        final Server server = v.getFirst();
        final ServerStatus status = new ServerStatus(server);
        // A status that fails additionalCondition does not update lastServer, so it is checked
        // again on the next poll.
        if (lastServer == null || !status.equals(lastServer)) {
            if ( (additionalCondition == null) || (additionalCondition.matches(status))
                    ) {
                RosterListener l = listenerRef.get();
                if (l != null) {
                    // A change is reported on its own only while no camera is present; once a
                    // camera is there, its status is reported together with completion.
                    if (!status.hasCamera()) {
                        l.onStatus(status);
                    }
                }
                lastServer = status;
            }
        }

        if (status.hasCamera()) {
            long now = System.currentTimeMillis();
            // Example with the 2 s delay: a camera first seen at t = 0 is not complete at t = 10
            // s, since 10000 is not greater than 10000, but it completes at t = 12 s. A later poll
            // without a camera does not clear firstSeenTime.
            if (firstSeenTime == 0)
                firstSeenTime = now;
            else if (now - firstSeenTime > STABLE_PERIOD) {
                RosterListener l = listenerRef.get(); // set null when 'stop'
                if (l != null) {
                    l.onComplete(this.serverId,
                            status.cameraId,
                            status.cameraName,
                            status.wifiSsid);
                    l.onStatus(status);
                }
                // True tells the callback to stop, even when the listener was already cleared.
                return true;
            }
        }

        return false;
    }

    private Boolean matchesServer(Map.Entry entry) {
        Pair<Server, Camera> value = (Pair<Server, Camera>) entry.getValue();
        // The entry value is cast unchecked to a server/camera pair, and only the server id is
        // compared.
        return value.getFirst().getId().equals(this.serverId);
    }


    private void reportError(NetworkError error) {
        RosterListener l = listenerRef.get();
        l.onError(error);
    }

    private void scheduleRun(long delay) {
        // Every run gets its own Timer with one task; the field holds only the latest one, which
        // is the one stop() cancels.
        timer = new Timer("CamerasInRosterTracker");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A task already firing when stop() ran skips the subscription.
                if (!isStopped()) {
                    camerasProvider.subscribeServers(callback);
                }
            }
        }, delay);
    }

    public void stop() {
        // Locks on listenerRef, the same monitor isStopped uses; a null listener is the stopped
        // state.
        synchronized (listenerRef) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            listenerRef.set(null);
        }
    }


    private boolean isStopped() {
        synchronized (listenerRef) {
            return listenerRef.get() == null;
        }
    }




}
