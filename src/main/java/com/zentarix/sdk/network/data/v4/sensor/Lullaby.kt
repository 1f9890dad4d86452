package com.zentarix.sdk.network.data.v4.sensor

/**
 * Describes played lullaby.
 *
 * @property playing state
 * @property song played song
 * @property volume volume level
 * @property title title of the song
 */
data class Lullaby(
    val playing: Boolean,
    val song: LullabySong?,
    val volume: Int?,
    val title: String?,
) {
    // Returns a copy with only the volume changed.
    fun volumeChanged(value: Int): Lullaby {
        // Volume is not range-checked; playing, song and title are kept unchanged.
        return copy(volume = value)
    }
}
