/*
 * Night vision modes with their lowercase wire strings; fromString uppercases its input, so
 * unknown names throw.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

enum class NighVisionMode(val value: String) {
    ON("on"), OFF("off"), AUTO("auto");

    companion object {
        fun fromString(value: String):NighVisionMode = valueOf(value.uppercase())
    }
}
