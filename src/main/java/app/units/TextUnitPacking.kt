/*
 * A single pure function that packs a unit type and a float into one Long.
 */
package app.units

/**
 * Packs a [TextUnit]: the type id sits above the low 32 bits, which hold the float bits of the value.
 */
object TextUnitPacking {
    /**
     * The mask stops a negative float's sign extension from overwriting the type bits; unitType
     * needs its low 32 bits clear.
     */
    fun pack(unitType: Long, v: Float): Long = unitType or (v.toBits().toLong() and 0xFFFFFFFFL)
}
