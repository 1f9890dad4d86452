/*
 * Builds stream mappers for the main and sub streams from the same config map.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

class VideoStreamConfigMapper(configs: Map<String, CameraConfig>) {
    val mainStreamConfigMapper = StreamConfigMapper(configs, StreamConfigType.Main)
    val subStreamConfigMapper = StreamConfigMapper(configs, StreamConfigType.Sub)
}
