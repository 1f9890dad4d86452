package com.zentarix.sdk.network.data.v4.camera

import b6.c_2

/**
 * Описание качества соединения с устройством
 */
data class LinkStatus(
    @c_2("q") val quality: Float
)
