package videoconfig

import com.zentarix.sdk.network.data.v5.cameraconfig.StreamConfigType
import com.zentarix.sdk.network.data.v5.cameraconfig.StreamParameterConfigType

/**
 * Which stream parameter a video config patch changes; kept in the patch work's data so a failed
 * patch can be reported for its parameter.
 */
data class VideoPatchType(
    val streamType: StreamConfigType,
    val parameterType: StreamParameterConfigType
)
