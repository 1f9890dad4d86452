/*
 * Receives live preview events, each tagged with its CameraId: open, close, a NetworkError, or a
 * Bitmap frame.
 */
package live.preview;

import android.graphics.Bitmap;

import com.zentarix.sdk.network.data.error.NetworkError;

import camera.CameraId;

public interface LivePreviewListener {
    public void onOpened(CameraId cameraId);

    public void onClosed(CameraId cameraId);

    public void onError(CameraId cameraId, NetworkError error);

    public void onFrame(CameraId cameraId, Bitmap frame);
}
