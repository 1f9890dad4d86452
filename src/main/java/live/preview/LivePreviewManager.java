/*
 * Tracks live preview connections in a map that holds at most one connection per camera. open asks
 * the network SDK for a stream channel and, on success, creates a LivePreviewConnection. That
 * connection calls registerConnection once its socket is open and removeConnection when the socket
 * closes. stopStream and closeAll close sockets and drop their entries. Every access to the map
 * runs inside synchronized(connections), so each lookup and the change that follows it happen as
 * one step with respect to the other methods.
 */
package live.preview;

import com.zentarix.sdk.network.data.error.GenericError;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.ImageQuality;
import com.zentarix.sdk.network.data.v5.LivePreviewChannel;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.koushikdutta.async.DataEmitter;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import camera.CameraId;
import logging.Logger;

public class LivePreviewManager {
    private final Map<CameraId, LivePreviewConnection> connections = new ConcurrentHashMap<>();
    private final ZentarixNetworkSdk networkSdk;
    private final Logger logger;

    public LivePreviewManager(ZentarixNetworkSdk networkSdk, Logger logger) {
        this.networkSdk = networkSdk;
        this.logger = logger;
    }

    /**
     * A connection whose socket has not opened yet has a null response, and nothing is closed.
     */
    private void closeConnection(LivePreviewConnection connection) {
        DataEmitter dataEmitter = connection.response;
        if (dataEmitter != null) {
            dataEmitter.close();
        }
    }

    private void startStream(final CameraId cameraId, float fps, ImageQuality quality, final LivePreviewListener listener) {
        NetworkCall<LivePreviewChannel> networkCall = networkSdk.getApi5Service().streamLivePreview(cameraId.toString(), fps, quality);

        networkCall.enqueue(new CallStatusListener<LivePreviewChannel>() {
            @Override
            public void onChanged(NetworkCall<LivePreviewChannel> livePreviewChannelNetworkCall, CallStatus callStatus, LivePreviewChannel livePreviewChannel, NetworkError networkError) {
                // Only SUCCEEDED and FAILED reach the listener; any other status is ignored.
                if (callStatus == CallStatus.SUCCEEDED) {
                    if (livePreviewChannel == null) {
                        // A successful call that returned no channel is reported as an error with
                        // code 200 and EMPTY_URL.
                        NetworkError error = new GenericError(HttpURLConnection.HTTP_OK, "EMPTY_URL", "Invalid null url");
                        listener.onError(cameraId, error);
                    } else {
                        // The connection registers itself once its socket is open
                        new LivePreviewConnection(LivePreviewManager.this, cameraId, livePreviewChannel.getUrl(), listener, logger);
                    }

                } else if (callStatus == CallStatus.FAILED) {
                    listener.onError(cameraId, networkError);
                }
            }
        });
    }

    public void stopStream(CameraId cameraId) {
        synchronized (connections) {
            // Does nothing when the camera has no registered connection, including when its stream
            // request is still pending.
            LivePreviewConnection connection = connections.get(cameraId);
            if (connection != null) {
                closeConnection(connection);
                // The socket's closed callback later calls removeConnection for the same key.
                connections.remove(cameraId);
            }
        }
    }

    public void closeAll() {
        synchronized (connections) {
            logger.log("Close all: " + connections.size());

            for (LivePreviewConnection connection : connections.values()) {
                closeConnection(connection);
            }

            logger.log("Close after iterate: " + connections.size());

            // Runs after the loop, so each connection in the map has been closed before the map is
            // emptied.
            connections.clear();

            logger.log("Close after clear: " + connections.size());
        }
    }

    void removeConnection(CameraId cameraId) {
        synchronized (connections) {
            connections.remove(cameraId);
        }
    }

    /**
     * Only registered connections block a new open, so true means a stream request was sent, not
     * that a socket is open.
     */
    public boolean open(CameraId cameraId, float fps, ImageQuality quality, LivePreviewListener listener) {
        synchronized (connections) {
            LivePreviewConnection connection = connections.get(cameraId);
            if (connection != null) {
                logger.log("Already opened socket for: " + cameraId);
                return false;
            }

            startStream(cameraId, fps, quality, listener);
            return true;
        }
    }

    public void registerConnection(CameraId cameraId, LivePreviewConnection connection) {
        synchronized (connections) {
            // The old socket is closed before the new connection replaces it, so the map keeps
            // only the newest connection for the camera.
            LivePreviewConnection existing = connections.get(cameraId);
            if (existing != null) {
                closeConnection(existing);
            }
            connections.put(cameraId, connection);
        }
    }
}
