/*
 * Songs are numbered from zero on the wire, so SONG_1 is sent as 0 and toString gives "0".
 */
package com.zentarix.sdk.network.data.v4.sensor

import com.google.gson.annotations.SerializedName

/**
 * A song of the lullaby plugin, sent as its index.
 */
enum class LullabySong(val value: Int) {
    @SerializedName("0")
    SONG_1(0),

    @SerializedName("1")
    SONG_2(1),

    @SerializedName("2")
    SONG_3(2);

    override fun toString(): String = value.toString()
}
