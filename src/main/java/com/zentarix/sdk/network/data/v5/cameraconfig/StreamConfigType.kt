/*
 * Names the main and sub streams; index is the number placed in each stream's config keys.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig

enum class StreamConfigType(internal val index: Int) {
    Main(0),
    Sub(1),
}
