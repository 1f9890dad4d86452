/*
 * Defines five power-of-two playback speeds, 1 to 16, labelled through a string resource; list
 * index i means speed 2^i.
 */
package com.zentarix.client.widget.archivespeedspinner

import android.content.Context
import com.extcam.cameraviewer.R
import kotlin.math.log2
import kotlin.math.pow

/**
 * Holds available archive speed regulation array.
 */
internal object ArchiveSpeeds {

    fun buildSpeedLabels(ctx: Context): List<String> =
        generateSequence(1) { it * 2 }
            .takeWhile { it <= 16 }
            .map { ctx.getString(R.string.player_archive_speed, it) }
            .toList()

    fun indexToSpeed(index: Int): Int = 2.0.pow(index).toInt()
    /**
     * Truncates, so speed 3 maps to index 1.
     */
    fun speedToIndex(speed: Int): Int = log2(speed.toDouble()).toInt()
}
