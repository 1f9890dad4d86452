/*
 * Receives the event menu's actions; canHandleEvent decides whether the camera-related row is
 * kept.
 */
package com.zentarix.client.widget;

import com.zentarix.client.legacy.CameraEvent;

public interface EventMenuListener extends ClipDownloadListener, ClipPlayListener {
    boolean canHandleEvent(String cameraId, int type);

    void onOpenCamera(String cameraId);

    void onPreview(String previewUrl, long timestamp);

    void onOpenEvent(CameraEvent cameraEvent);
}
