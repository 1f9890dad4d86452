/*
 * Marks each setting kind and fixes its value type, String or Int.
 */
package com.zentarix.client.ui.camerasettings.video

sealed class ParameterType<out T> {
    object ResolutionType: ParameterType<String>()
    object BitrateType: ParameterType<Int>()
    object FrameRateType: ParameterType<Int>()
}
