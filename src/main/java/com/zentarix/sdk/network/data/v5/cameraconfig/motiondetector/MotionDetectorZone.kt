/*
 * Stores the grid as one flat boolean array in row-major order, where cell (x, y) sits at index y
 * * columnsCount + x. convertToString and valueOf turn the grid into a '0'/'1' string and back.
 * get and set index the array directly, so callers test isValid first: an x past the width would
 * land on a cell of the next row.
 */
package com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector

/**
 * The grid of motion detection cells, rowsCount by columnsCount; a set cell is watched. The camera
 * takes it as a string of '0' and '1', row after row.
 */
class MotionDetectorZone(
    val rowsCount: Int,
    val columnsCount: Int,
    private val cells: Array<Boolean> = Array(rowsCount * columnsCount) { false }
) {

    // x is the column and y the row. On a grid of 4 columns and 3 rows, (3, 2) is valid and (4, 0)
    // is not.
    fun isValid(x: Int, y: Int): Boolean = x in 0 until columnsCount && y in 0 until rowsCount

    // With 4 columns, (x 1, y 2) is index 2 * 4 + 1 = 9.
    operator fun get(x: Int, y: Int): Boolean = cells[y * columnsCount + x]

    operator fun set(x: Int, y: Int, value: Boolean) {
        cells[y * columnsCount + x] = value
    }

    // Writes one character per cell in array order. A 2 by 2 grid with only (1, 0) set gives
    // "0100".
    fun convertToString(): String = cells.joinToString("") { if (it) "1" else "0" }

    override fun toString(): String = convertToString()

    // valueOf takes width then height, while the constructor takes rows then columns. Any
    // character other than '1' reads as unset.
    companion object {
        /**
         * A string shorter than width * height leaves the rest of the cells unset.
         */
        @JvmStatic
        fun valueOf(width: Int, height: Int, value: String): MotionDetectorZone =
            MotionDetectorZone(height, width, Array(width * height) { index -> value.getOrNull(index) == '1' })
    }
}
