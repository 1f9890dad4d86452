/*
 * Wraps a camera URI string and, through parse, picks the subclass by scheme.
 */
package com.zentarix.sdk.network.data.v5

import java.net.URI
import java.net.URISyntaxException

/**
 * The camera of a layout cell, as a URI: "cloud://camera/<camera id>" for a cloud camera, or
 * "local://camera?host=&port=&camera=" for a camera on the local network.
 */
open class CameraUri(val rawValue: String) {

    /**
     * Equality needs the same runtime class as well as the same text, so a plain CameraUri never
     * equals a CloudCameraUri with an identical rawValue; hashCode uses only the text, which keeps
     * it consistent with equals.
     */
    override fun equals(other: Any?): Boolean = other is CameraUri && other.javaClass == javaClass && other.rawValue == rawValue

    override fun hashCode(): Int = rawValue.hashCode()

    override fun toString(): String = rawValue

    companion object {
        const val CLOUD_SCHEME = "cloud"
        const val LOCAL_SCHEME = "local"

        /**
         * A URI of another scheme stays a plain CameraUri.
         */
        @JvmStatic
        @Throws(URISyntaxException::class)
        fun parse(rawValue: String): CameraUri = when (URI(rawValue).scheme) {
            CLOUD_SCHEME -> CloudCameraUri(rawValue)
            LOCAL_SCHEME -> LocalCameraUri(rawValue)
            else -> CameraUri(rawValue)
        }
    }
}
