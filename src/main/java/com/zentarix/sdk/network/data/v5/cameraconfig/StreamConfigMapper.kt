/*
 * Builds the bitrate, fps and resolution settings of one stream from a camera config map. Each
 * property looks up its stream key, pairs the entry with its sync state, and converts raw values
 * through a per-parameter mapper.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

class StreamConfigMapper(configs: Map<String, CameraConfig>, val type: StreamConfigType) {

    val bitrateConfig: StreamParameterConfig<Int?>? =
        createConfig(configs, type, StreamParameterConfigType.Bitrate, ::mapToInt)

    val fpsConfig: StreamParameterConfig<Int?>? =
        createConfig(configs, type, StreamParameterConfigType.Fps, ::mapToInt)

    val resolutionConfig: StreamParameterConfig<String?>? =
        createConfig(configs, type, StreamParameterConfigType.Resolution, ::mapToString)

    companion object {
        private fun <T> createConfig(
            map: Map<String, CameraConfig>,
            type: StreamConfigType,
            parameterConfig: StreamParameterConfigType,
            mapper: (Any?) -> T,
        ): StreamParameterConfig<T>? {
            // The key is streams/<index>/<path>, so Main bitrate reads streams/0/bitrate. A
            // missing entry or a null state makes that parameter null.
            val config = map.parseSyncable(getKey(type, parameterConfig))
                ?.let { it.transformToRangeConfig(mapper) }
                ?: return null
            return StreamParameterConfig(type, parameterConfig, config)
        }
    }
}
