package com.zentarix.client.utility.cameras;

import com.zentarix.client.model.CameraMap;

import java.util.List;

/**
 * Adds batch changes over a CameraMap to the per-camera executor. CameraDialogs passes mode 0 for
 * power and 1 for notifications, with timeInMs 0 when turning on and the chosen hours in
 * milliseconds when turning off.
 */
public interface CamerasViewWithSelection extends CameraRequestExecutor {
    /**
     * Change mode for one or multiple cameras
     * @param cameraParamMode mode changed for selected cameras
     * @param changeToOn if it is on command
     * @param timeInMs time to turn camera back on <code>cameraParamMode</code>
     * @param selectedCameras cameras to change
     */
    void setCamerasMode(int cameraParamMode, boolean changeToOn, long timeInMs, CameraMap selectedCameras);

    /**
     * Update item selection for all cameras or all selected cameras in narrow mode
     * @param unsupportedCameras map of unsupported cameras
     * @param changeParamCameras map of cameras to change param
     * @param hiddenCamerasList list of hidden camera params request
     * @param isAllCameras true = all cameras, false = only selected cameras
     * @param cameraParamMode one of capability mode (for now - power or notifications)
     */
    void updateCameraSelection(CameraMap unsupportedCameras, CameraMap changeParamCameras, List<CameraParamsRequestExecutor.CameraParamRequest> hiddenCamerasList, boolean isAllCameras, int cameraParamMode);
}
