/*
 * Re-keys a nullable thumbnail map by integer size using a regex, and gives an empty map for null
 * input.
 */
package com.zentarix.sdk.network.data.v5.facedetection

private val thumbnailRegex = Regex("thumbnail_(\\d+)")

// Maps "original" to -1 and "thumbnail_<size>" to <size>; other keys are skipped
fun Map<String, PhotoThumbnail>?.fetchThumbnails(): Map<Int, PhotoThumbnail> {
    return this?.mapNotNull { (key, thumbnail) ->
        val size = when {
            key == "original" -> -1
            else -> {
                // find searches anywhere in the key, so "x_thumbnail_64_y" yields 64; digits
                // beyond the Int range make toInt throw.
                thumbnailRegex.find(key)?.let { matchResult ->
                    matchResult.groups[1]?.value?.toInt()
                }
            }
        }
        size?.let { it to thumbnail }
    }?.toMap() ?: emptyMap()
}
