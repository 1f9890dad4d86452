/*
 * Holds, unchanged after construction, a camera opened from a link or the error such a link gave.
 * Instances come from the two constructors, from forError for failures, or from fromReferrer,
 * which parses a query string. withError copies an instance and adds an error. toStreamKey turns
 * serverId and cameraId into a CameraId for playback.
 */
package camera.referrer;

import android.net.Uri;

import camera.CameraId;

/**
 * A public camera the player was opened for by a link (a deep link, a store referrer or the
 * current camera context), or the error that such a link gave. timestamp and range are in
 * milliseconds, 0 for none.
 */
public class CameraReferrer {

    public final String url;
    public final String serverId;
    public final int cameraId;
    public final String cameraName;
    public final int width;
    public final int height;
    public final String error;
    public final String accessToken;
    public final long timestamp;
    public final long range;

    public CameraReferrer(String url, String serverId, int cameraId, String cameraName, int width, int height) {
        this(url, serverId, cameraId, cameraName, width, height, null, null, 0L, 0L);
    }

    public CameraReferrer(String url, String serverId, int cameraId, String cameraName, int width, int height,
            String error, String accessToken, long timestamp, long range) {
        this.url = url;
        this.serverId = serverId;
        this.cameraId = cameraId;
        this.cameraName = cameraName;
        this.width = width;
        this.height = height;
        this.error = error;
        this.accessToken = accessToken;
        this.timestamp = timestamp;
        this.range = range;
    }

    public static CameraReferrer forError(String url, String error) {
        // An error referrer has an empty server id and camera 0, so toStreamKey on it gives
        // CameraId("", 0).
        return new CameraReferrer(url, "", 0, null, 0, 0, error, null, 0L, 0L);
    }

    /**
     * Reads a store referrer: the deep link's query ("accessToken=...&camera=serverId:number",
     * optionally "&timestamp=seconds"), URL-encoded when encoded is true. Without a token or a
     * camera the result is an error referrer.
     */
    public static CameraReferrer fromReferrer(String referrer, boolean encoded) {
        String query = encoded ? Uri.decode(referrer) : referrer;
        // Prefixing a scheme and host gives Uri a whole hierarchical URI to read the query
        // parameters from. For example, "accessToken=t&camera=s:5&timestamp=10" yields token "t",
        // camera "s:5" and timestamp "10".
        Uri uri = Uri.parse("referrer://camera?" + query);
        String accessToken = uri.getQueryParameter("accessToken");
        String camera = uri.getQueryParameter("camera");
        if (accessToken == null || camera == null) {
            return forError(referrer, "invalid referrer");
        }
        // parse throws IllegalArgumentException for a camera value that is not "serverId:number",
        // so such a value leaves this method as an exception and does not become an error
        // referrer.
        CameraId id = CameraId.parse(camera);
        String ts = uri.getQueryParameter("timestamp");
        // Seconds become milliseconds: "10" gives 10000. A non-numeric value throws
        // NumberFormatException.
        long timestamp = ts == null ? 0L : Long.parseLong(ts) * 1000;
        // The original referrer text is kept as url, the size stays 0 x 0, the name is fixed, and
        // range is 0.
        return new CameraReferrer(referrer, id.getServerId(), id.getCameraId(), "Camera Viewer", 0, 0, null,
                accessToken, timestamp, 0L);
    }

    public CameraReferrer withError(String error) {
        return new CameraReferrer(url, serverId, cameraId, cameraName, width, height, error, accessToken, timestamp, range);
    }

    public boolean hasError() {
        return error != null;
    }

    public CameraId toStreamKey() {
        return new CameraId(serverId, cameraId);
    }
}
