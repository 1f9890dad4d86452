package app.units

/**
 * Width sits in the upper 32 bits and height in the lower 32, so Zero packs both as 0.
 */
@JvmInline
value class IntSize(@PublishedApi internal val packedValue: Long) {

    /**
     * The horizontal aspect of the size of int pixels
     */
    inline val width: Int
        get() = (packedValue shr 32).toInt()

    /**
     * The vertical aspect of the size of int pixels
     */
    inline val height: Int
        get() = (packedValue and 0xFFFFFFFF).toInt()

    override fun toString(): String = "$width x $height"

    companion object {
        /**
         * An Int Size of zero width and zero height
         */
        val Zero = IntSize(0L)
    }
}
